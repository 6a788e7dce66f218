// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// An HTTP data source factory.
package b.d.a.a.l;

public interface y {

    interface b_2 extends k.a_2 {
    }
}
