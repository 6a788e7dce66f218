// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The SmoothStreaming chunk source factory.
package b.d.a.a.i.e;

import b.d.a.a.l.k;

public class b_2 {

    public static class a_2 {
        public a_2(k.a_2 dataSourceFactory) {
        }
    }
}
