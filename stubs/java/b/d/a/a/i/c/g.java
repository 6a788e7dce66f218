// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// DASH media sources.
package b.d.a.a.i.c;

import android.net.Uri;

import b.d.a.a.i.B;
import b.d.a.a.l.k;

public class g {

    public static class c_2 {
        /**
         * Ignored here; the library keeps both.
         */
        public c_2(j.a_2 chunkSourceFactory, k.a_2 manifestDataSourceFactory) {
        }

        public B a(Uri uri) {
            return new B(uri, "dash");
        }
    }
}
