// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The event logger.
package b.d.a.a.P;

public class b_2 {
}
