// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The DASH chunk source factory.
package b.d.a.a.i.c;

import b.d.a.a.l.k;

public class j {

    public static class a_2 {
        public a_2(k.a_2 dataSourceFactory) {
        }
    }
}
