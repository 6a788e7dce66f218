// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The transfer listener (bandwidth meter); nothing is transferred.
package b.d.a.a.l;

public class q {
}
