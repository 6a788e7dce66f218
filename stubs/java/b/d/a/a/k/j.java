// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The random track selection factory.
package b.d.a.a.k;

public class j {

    public static class a_2 implements l.a_2 {
    }
}
