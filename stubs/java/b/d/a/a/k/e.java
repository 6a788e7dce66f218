// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The track selector: its parameters (the track picked per renderer) and the mapped track info.
package b.d.a.a.k;

import java.util.HashMap;
import java.util.Map;

public class e {

    final l.a_2 selectionFactory;
    private c_2 parameters = new d_2().a();
    private i.a_2 mappedTrackInfo;

    public e(l.a_2 selectionFactory) {
        this.selectionFactory = selectionFactory;
    }

    public void a(c_2 parameters) {
        // Only stored; the library's selector also triggers a new track selection.
        this.parameters = parameters;
    }

    public c_2 e() {
        return parameters;
    }

    public i.a_2 c() {
        // Null until setMappedTrackInfo is called; the library fills it itself after selecting
        // tracks.
        return mappedTrackInfo;
    }

    public void setMappedTrackInfo(i.a_2 mappedTrackInfo) {
        this.mappedTrackInfo = mappedTrackInfo;
    }

    /** Parameters: renderer index to the index of the track picked for it. */
    public static class c_2 {
        public final Map<Integer, Integer> overrides;

        c_2(Map<Integer, Integer> overrides) {
            this.overrides = overrides;
        }

        public d_2 a() {
            d_2 builder = new d_2();
            builder.overrides.putAll(overrides);
            return builder;
        }
    }

    public static class d_2 {
        final Map<Integer, Integer> overrides = new HashMap<>();

        public d_2 a(int renderer, int track) {
            overrides.put(renderer, track);
            return this;
        }

        public c_2 a() {
            return new c_2(new HashMap<>(overrides));
        }
    }
}
