// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The player factory.
package b.d.a.a;

import android.content.Context;

import b.d.a.a.k.e;

public class l_2 {

    /**
     * Context and load control are ignored; the library passes both into the new player.
     */
    public static N a(Context context, i_2 renderers, e trackSelector, g_2 loadControl) {
        return new N(renderers, trackSelector);
    }
}
