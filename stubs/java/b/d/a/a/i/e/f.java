// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// SmoothStreaming media sources.
package b.d.a.a.i.e;

import android.net.Uri;

import b.d.a.a.i.B;
import b.d.a.a.l.k;

public class f {

    public static class a_2 {
        /**
         * Ignored here; the library keeps both.
         */
        public a_2(b_2.a_2 chunkSourceFactory, k.a_2 manifestDataSourceFactory) {
        }

        public B a(Uri uri) {
            return new B(uri, "ss");
        }
    }
}
