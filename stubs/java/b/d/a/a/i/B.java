// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// A media source: the URI and the kind of stream ("dash", "ss", "hls" or "progressive").
package b.d.a.a.i;

import android.net.Uri;

public class B {

    public final Uri uri;
    public final String kind;

    public B(Uri uri, String kind) {
        this.uri = uri;
        this.kind = kind;
    }
}
