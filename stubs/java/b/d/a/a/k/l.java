// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// A track selection factory.
package b.d.a.a.k;

public interface l {

    /**
     * Empty here; the library's factory declares a method that creates track selections.
     */
    interface a_2 {
    }
}
