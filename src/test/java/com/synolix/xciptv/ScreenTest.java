/*
 * Base for the player-screen tests: it keeps the current host and activity, and stops the host's
 * server after each test.
 */
package com.synolix.xciptv;

import com.synolix.xciptv.util.Config;

import org.junit.After;

/** What the screen's tests share: a host with its stand-in server, stopped after each test. */
abstract class ScreenTest {

    PlayerHost host;
    PlayStreamActivity activity;

    @After
    public void stopServer() {
        host.server.stop();
    }

    /** A new host (the previous one's server stopped), then the screen on the first channel, movie or episode. */
    PlayStreamActivity start(String contentType, String engine, String category, boolean messages) throws Exception {
        newHost(contentType, engine);
        // Set after newHost, whose PlayerHost constructor resets messagesOff to "no".
        Config.messagesOff = messages ? "no" : "yes";
        return activity = host.start(host.intent(category, 0));
    }

    PlayerHost newHost(String contentType, String engine) throws Exception {
        if (host != null) {
            host.server.stop();
        }
        return host = new PlayerHost(contentType, engine);
    }
}
