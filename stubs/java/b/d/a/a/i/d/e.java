// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The HLS extractor factory.
package b.d.a.a.i.d;

public class e {

    public e(int flags) {
    }
}
