// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The adaptive track selection factory, with or without a bandwidth meter.
package b.d.a.a.k;

import b.d.a.a.l.q;

public class a_2 {

    public static class a_3 implements l.a_2 {
        final q bandwidthMeter;

        public a_3() {
            this(null);
        }

        public a_3(q bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
