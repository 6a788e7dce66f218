// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The tracks of one renderer, by label; b is their count.
package b.d.a.a.i;

public class M {

    private final String[] labels;
    public final int b;

    public M(String... labels) {
        this.labels = labels;
        this.b = labels.length;
    }

    public String a(int index) {
        return labels[index];
    }
}
