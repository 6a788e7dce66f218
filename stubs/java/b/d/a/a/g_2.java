// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The load control and its builder; the buffer sizes are kept, nothing is buffered.
package b.d.a.a;

public class g_2 {

    final int[] buffers;

    g_2(int[] buffers) {
        this.buffers = buffers;
    }

    public static class a_2 {
        private int[] buffers = new int[4];

        /**
         * Unchecked here; the library's builder rejects out-of-order durations.
         */
        public void a(int minBufferMs, int maxBufferMs, int playbackBufferMs, int rebufferMs) {
            buffers = new int[] {minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs};
        }

        public g_2 a() {
            return new g_2(buffers);
        }
    }
}
