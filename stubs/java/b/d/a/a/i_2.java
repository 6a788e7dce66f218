// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The renderers factory: one video, one audio and one text renderer.
package b.d.a.a;

import android.content.Context;

public class i_2 {

    final int[] types = {2, 1, 3};

    /**
     * Both arguments are ignored; the library's factory also builds a metadata renderer besides
     * these three.
     */
    public i_2(Context context, int extensionRendererMode) {
    }
}
