package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private PlayerHost host;

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void exoPlaysTheStreamAtTheStoredVolume() throws Exception {
        host = new PlayerHost("TV", "EXO");
        PlayStreamActivity activity = host.start(host.intent("News", 0));
        assertEquals(host.url(host.channels("1").getJSONObject(0)), activity.exoPlayer.source.source.uri.toString());
        assertEquals("hls", activity.exoPlayer.source.source.kind);
        assertEquals(0.5f, activity.exoPlayer.v(), 0.001);
        assertEquals(3, activity.exoPlayer.getPlaybackState());
        host.key(KeyEvent.KEYCODE_BACK, false);
        assertTrue(activity.isFinishing());
    }
}
