// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// Progressive media sources.
package b.d.a.a.i;

import android.net.Uri;

import b.d.a.a.e.e_2;
import b.d.a.a.l.k;

public class x {

    public static class a_2 {
        public a_2(k.a_2 dataSourceFactory) {
        }

        /**
         * Ignored here; the library's factory keeps this extractors factory for each source it
         * creates.
         */
        public void a(e_2 extractorsFactory) {
        }

        public B a(Uri uri) {
            return new B(uri, "progressive");
        }
    }
}
