// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The default data source factory, over a base factory.
package b.d.a.a.l;

import android.content.Context;

public class s implements k.a_2 {

    final k.a_2 baseFactory;

    public s(Context context, k.a_2 baseFactory) {
        this(context, null, baseFactory);
    }

    /**
     * Context and listener are ignored; the library's factory uses both for the sources it
     * creates.
     */
    public s(Context context, q listener, k.a_2 baseFactory) {
        this.baseFactory = baseFactory;
    }
}
