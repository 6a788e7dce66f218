// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// A data source factory.
package b.d.a.a.l;

public interface k {

    /**
     * Empty here; the library's factory declares a method that creates data sources.
     */
    interface a_2 {
    }
}
