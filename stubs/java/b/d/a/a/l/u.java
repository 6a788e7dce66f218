// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The HTTP data source factory: user agent, listener and time-outs are kept.
package b.d.a.a.l;

public class u implements y.b_2 {

    final String userAgent;
    final q listener;
    final int connectTimeoutMs, readTimeoutMs;

    /**
     * The redirect flag is dropped here; the library's factory passes it on to each data source.
     */
    public u(String userAgent, q listener, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public u(String userAgent, q listener) {
        this(userAgent, listener, 8000, 8000, false);
    }
}
