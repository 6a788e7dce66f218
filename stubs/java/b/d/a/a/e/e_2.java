// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The extractors factory: its flags are kept.
package b.d.a.a.e;

public class e_2 {

    int flags;

    public void a(int constantBitrateFlags) {
        flags |= constantBitrateFlags;
    }

    public void b(int tsFlags) {
        flags |= tsFlags << 8;
    }
}
