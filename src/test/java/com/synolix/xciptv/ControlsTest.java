/*
 * Robolectric tests for the volume, zoom and track-choice controls. Each test starts a screen
 * through ScreenTest's start and drives it with key presses, clicks and idle time on host. The
 * tests check both the on-screen effect and what is written to host.prefs, such as last_volume and
 * video_resize. For IJK they also check the zoom value written to Config.resizeMode.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.android.exoplayer2.ui.j;
import com.prime.primepro.R;
import com.synolix.xciptv.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Jobs 10, 11 and 12: volume, zoom and the track choice. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends ScreenTest {

    @Test
    public void exoVolumeStepsByTenPercentShowsItsBarAndIsStored() throws Exception {
        start("TV", "EXO", "News", false);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        // One right press moves the value read through v() to 0.6 and stores "60", so last_volume
        // holds whole percent.
        assertEquals(0.6f, activity.exoPlayer.v(), 0.001);
        assertTrue(activity.audioSeekHolder.isShown());
        assertEquals("60", host.prefs.getString("last_volume", null));
        // Five seconds without input hides the volume bar again.
        host.idle(5000);
        assertFalse(activity.audioSeekHolder.isShown());
        // Eight steps down from 60 would reach -20; the expected 0 and "0" show the level stops at
        // zero.
        for (int i = 0; i < 8; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        }
        assertEquals(0f, activity.exoPlayer.v(), 0);
        assertEquals("0", host.prefs.getString("last_volume", null));

        // Calling the seek bar's listener as a user drag to 80 also stores "80", and a fresh start
        // of the same screen picks up 0.8.
        shadowOf(activity.audioVolumeSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.audioVolumeSeekBar, 80, true);
        assertEquals("80", host.prefs.getString("last_volume", null));
        activity = host.start(host.intent("News", 0));
        assertEquals(0.8f, activity.exoPlayer.v(), 0.001);

        start("FILME", "EXO", "News", false);
        // For FILME, volume moves with up and down and shows the video seek holder instead of the
        // audio one.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        assertEquals(0.7f, activity.exoPlayer.v(), 0.001);
        assertTrue(activity.videoSeekHolder.isShown());
        host.idle(5000);
        assertFalse(activity.videoSeekHolder.isShown());
        // Five steps up from 0.7 would reach 1.2; the expected 1 and "100" show the top is capped.
        for (int i = 0; i < 5; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_UP, false);
        }
        assertEquals(1f, activity.exoPlayer.v(), 0.001);
        assertEquals("100", host.prefs.getString("last_volume", null));
    }

    @Test
    public void ijkKeysStepTheMusicVolume() throws Exception {
        start("TV", "IJK", "News", false);
        AudioManager audio = activity.audioManager;
        // IJK changes the system music stream by one index per press instead: 5 becomes 6, then 5
        // again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void zoomCyclesTheActiveEnginesResizeModeAndStoresIt() throws Exception {
        start("TV", "EXO", "News", false);
        host.click(R.id.btn_p_zoom, false);
        // One zoom click on EXO gives resize mode 1 on the player_view, stored by name.
        assertEquals(1, ((j) activity.findViewById(R.id.player_view)).getResizeMode());
        assertEquals("RESIZE_MODE_FIXED_WIDTH", host.prefs.getString("video_resize", null));

        start("TV", "IJK", "News", false);
        // resizeMode is set directly to start from a known step: 2 becomes 3, 5 wraps to 0, and
        // mode 0 is stored as RESIZE_MODE_FIT.
        activity.resizeMode = 2;
        host.click(R.id.btn_p_zoom, false);
        assertEquals(3, activity.ijkPlayer.getScaleType());
        assertEquals(3, Config.resizeMode);
        activity.resizeMode = 5;
        host.click(R.id.btn_p_zoom, false);
        assertEquals(0, activity.ijkPlayer.getScaleType());
        assertEquals(0, Config.resizeMode);
        assertEquals("RESIZE_MODE_FIT", host.prefs.getString("video_resize", null));
    }

    @Test
    public void theTrackButtonsOfferTheirRenderersTracksAndApplyThePick() throws Exception {
        start("TV", "EXO", "News", false);
        // The audio button's tag is 1, and picking row 1, "Deutsch", yields the override map
        // {1=1}, keyed like that tag.
        assertEquals(1, activity.audioButton.getTag());
        host.click(R.id.btn_p_audio, false);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView tracks = choice.getListView();
        assertEquals("Deutsch", tracks.getAdapter().getItem(1));
        shadowOf(choice).clickOnItem(1);
        assertEquals(Collections.singletonMap(1, 1), activity.trackSelector.e().overrides);

        host.click(R.id.btn_p_sub, false);
        // The subtitle list has one entry. Picking video row 1 adds key 0, and the audio override
        // under key 1 stays.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        host.click(R.id.btn_p_video, false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Integer.valueOf(1), activity.trackSelector.e().overrides.get(0));
        assertEquals(Integer.valueOf(1), activity.trackSelector.e().overrides.get(1));
    }
}
