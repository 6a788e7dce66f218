// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The source that the player is prepared with, wrapping the one built for the URL.
package b.d.a.a.i;

public class z {

    public final B source;

    public z(B source) {
        this.source = source;
    }
}
