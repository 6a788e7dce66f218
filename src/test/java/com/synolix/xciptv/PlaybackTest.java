/*
 * Checks the player screen end to end through ScreenTest's host. It covers EXO start-up with the
 * stored volume and resize mode, the source kind chosen from each URL ending, an unknown ABR
 * setting, IJK play and pause through ShadowMediaPlayer, the error dialog for an unplayable
 * stream, and leaving with BACK. Each test sets up its own host, and ScreenTest stops the last
 * server afterwards.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.j;
import com.prime.primepro.R;
import com.synolix.xciptv.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1, 2, 16 and 17: playing with either engine, a failing stream, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends ScreenTest {

    /**
     * Filled by the create listener when the screen builds its MediaPlayer.
     */
    private ShadowMediaPlayer ijk;

    @Test
    public void exoPlaysEachUrlTypeAtTheStoredVolumeAndResizeMode() throws Exception {
        start("TV", "EXO", "News", true);
        assertEquals(host.url(host.channels("1").getJSONObject(0)), activity.exoPlayer.source.source.uri.toString());
        // With no stored preferences, the screen is expected at volume 0.5, playing, in N's ready
        // state 3, with resize mode 3.
        assertEquals(0.5f, activity.exoPlayer.v(), 0.001);
        assertTrue(activity.exoPlayer.f());
        assertEquals(3, activity.exoPlayer.getPlaybackState());
        assertEquals(3, ((j) activity.findViewById(R.id.player_view)).getResizeMode());

        // A stored "70" is expected to give volume 0.7, and zoom resize mode 4; the loop then
        // expects a source kind for each URL ending.
        host.prefs.edit().putString("last_volume", "70").putString("video_resize", "RESIZE_MODE_ZOOM").commit();
        String[][] types = {{"a.mpd", "dash"}, {"b.ism", "ss"}, {"c.m3u8", "hls"}, {"d.ts", "progressive"}};
        for (String[] type : types) {
            activity = host.start(host.intent("News", 0).putExtra("streamurl", host.server.url() + "/live/" + type[0]));
            assertEquals(type[1], activity.exoPlayer.source.source.kind);
            assertEquals(0.7f, activity.exoPlayer.v(), 0.001);
            assertEquals(4, ((j) activity.findViewById(R.id.player_view)).getResizeMode());
        }
    }

    @Test
    public void anUnknownAbrAlgorithmToastsAndCloses() throws Exception {
        // Calls newHost alone, so the Intent can carry the extra before start.
        newHost("TV", "EXO");
        activity = host.start(host.intent("News", 0).putExtra("abr_algorithm", "fastest"));
        assertEquals("Unrecognized ABR algorithm", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.exoPlayer);
    }

    @Test
    public void ijkPlaysPausesAndResumesWithTheTrackButtonsHidden() throws Exception {
        // Set before the screen starts, so the listener catches the MediaPlayer the screen
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ijk = shadow);
        newHost("TV", "IJK");
        activity = host.start(host.intent("News", 1));
        assertEquals(DataSource.toDataSource(host.url(host.channels("1").getJSONObject(1))), ijk.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ijk.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_p_audio).getVisibility());
        host.controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, ijk.getState());
        host.controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, ijk.getState());
    }

    @Test
    public void aFailingStreamShowsTheDialogWithEitherEngine() throws Exception {
        for (String engine : new String[] {"EXO", "IJK"}) {
            newHost("TV", engine);
            // Set after newHost, whose constructor resets messagesOff to "no".
            Config.messagesOff = "yes";
            // PlayerHost registers no media for gone.m3u8, so neither engine finds it.
            host.start(host.intent("News", 0).putExtra("streamurl", host.server.url() + "/live/gone.m3u8"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The engine name serves as the assertion message, telling which pass failed.
            assertEquals(engine, "This stream cannot be played right now.", ((TextView) dialog.findViewById(R.id.txt_title_xd)).getText());
            dialog.findViewById(R.id.button_yes).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void backReleasesTheEngineStopsTheTimersAndCloses() throws Exception {
        start("TV", "EXO", "News", true);
        // Kept because the screen clears its own field on leaving.
        b.d.a.a.N engine = activity.exoPlayer;
        host.key(KeyEvent.KEYCODE_BACK, false);
        assertTrue(activity.isFinishing());
        assertNull(activity.exoPlayer);
        // 1 is the state that N.w() sets.
        assertEquals(1, engine.getPlaybackState());
        assertFalse(activity.categoryRefreshHandler.hasCallbacks(activity.channelRefresher));
        assertFalse(activity.announceHandler.hasCallbacks(activity.announcementRefresher));
    }
}
