// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The mapped track info: the tracks of each renderer, from the media's "type:label" tracks.
package b.d.a.a.k;

import b.d.a.a.i.M;

import java.util.ArrayList;
import java.util.List;

public class i {

    public static class a_2 {
        private final M[] groups;

        /**
         * Built from "type:label" strings here; the library builds mapped track info from the
         * formats of the loaded media.
         */
        public a_2(int[] rendererTypes, String[] tracks) {
            groups = new M[rendererTypes.length];
            String[] names = {"", "audio", "video", "text"};
            for (int r = 0; r < rendererTypes.length; r++) {
                List<String> labels = new ArrayList<>();
                for (String track : tracks) {
                    if (track.startsWith(names[rendererTypes[r]] + ":")) {
                        labels.add(track.substring(track.indexOf(':') + 1));
                    }
                }
                groups[r] = new M(labels.toArray(new String[0]));
            }
        }

        /** The number of renderers. */
        public int a() {
            return groups.length;
        }

        public M c(int renderer) {
            return groups[renderer];
        }
    }
}
