// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// HLS media sources.
package b.d.a.a.i.d;

import android.net.Uri;

import b.d.a.a.i.B;
import b.d.a.a.l.k;

public class m {

    public static class a_2 {
        public a_2(k.a_2 dataSourceFactory) {
        }

        /**
         * The factory is ignored; the library keeps it.
         */
        public void a(e extractorFactory) {
        }

        public B a(Uri uri) {
            return new B(uri, "hls");
        }
    }
}
