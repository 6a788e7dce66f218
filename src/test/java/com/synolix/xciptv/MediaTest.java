/*
 * Robolectric tests of the movie and series controls and of saving and resuming positions, run on
 * both engines where the loop allows. Positions are read from whichever engine Config.playerType
 * names. Saved positions are checked directly in WatchHistory under keys such as "1-77" and
 * "1-501" together with an engine name.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.prime.primepro.R;
import com.synolix.xciptv.storage.WatchHistory;
import com.synolix.xciptv.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 and 9: the movie and series controls, and resuming where the user left off (also after leaving the app). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ScreenTest {

    private long position() {
        // Reads Config instead of a local flag, so it follows whichever engine the last start set.
        return Config.playerType.equals("IJK") ? activity.ijkPlayer.getCurrentPosition() : activity.exoPlayer.getCurrentPosition();
    }

    @Test
    public void theControlsShowPauseSeekAndHideAgain() throws Exception {
        for (String engine : new String[] {"EXO", "IJK"}) {
            start("FILME", engine, null, false);
            View controls = activity.findViewById(R.id.layout_mediacontrol);
            host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
            assertTrue(controls.isShown());
            assertTrue(activity.playButton.isFocused());
            // A max of 7200 with an end time of 2:00:00 shows the seek bar counts whole seconds of
            // the 7,200,000 ms item.
            assertEquals(7200, activity.videoSeekBar.getMax());
            assertEquals("2:00:00", activity.endTimeText.getText().toString());

            host.click(R.id.btn_p_play, false);
            assertEquals("paused", activity.playbackState);
            long paused = position();
            host.idle(3000);
            // While paused, the position does not move over 3 s.
            assertEquals(paused, position());
            host.click(R.id.btn_p_play, false);
            assertEquals("playing", activity.playbackState);

            long before = position();
            host.click(R.id.btn_p_forward, false);
            // A forward click adds 30,000 ms; the extra 300 ms is playback during the click,
            // within 20 ms.
            assertEquals(before + 30000 + 300, position(), 20);
            host.idle(1000);
            // After one second, seek bar progress matches position / 1000 to within one.
            assertEquals(position() / 1000, activity.videoSeekBar.getProgress(), 1);
            host.click(R.id.btn_p_rewind, false);
            host.click(R.id.btn_p_rewind, false);
            // Two 30 s rewinds from about 31 s would go below zero; a result near 0 shows rewind
            // stops at the start.
            assertEquals(1, position(), 1000);

            host.idle(9000);
            // The controls are still up 9 s after the last click and gone by 10.5 s.
            assertTrue(controls.isShown());
            host.idle(1500);
            assertFalse(controls.isShown());

            long left = position();
            // Stopping the activity for 5 s and restarting it keeps the position within 50 ms, so
            // nothing advances in the background.
            host.controller.pause().stop();
            host.idle(5000);
            assertEquals(left, position(), 50);
            host.controller.restart().resume();
            assertEquals(left, position(), 50);
        }
    }

    @Test
    public void aLongPressSeeksOnUntilTheEndOrTheNextPress() throws Exception {
        start("FILME", "EXO", null, false);
        long before = position();
        host.click(R.id.btn_p_forward, true);
        assertTrue(activity.fastForwardText.isShown());
        host.idle(2000);
        // Within 2 s of a long press, three 30 s jumps land on top of 2.3 s of playback, while
        // fastForwardText is shown.
        assertEquals(before + 3 * 30000 + 2300, position(), 20);
        host.click(R.id.btn_p_forward, false);
        // A normal press ends the run: the text hides and playback then moves at real speed, 2000
        // ms in 2 s.
        assertFalse(activity.fastForwardText.isShown());
        long stopped = position();
        host.idle(2000);
        assertEquals(stopped + 2000, position(), 100);

        activity.exoPlayer.a(7200000L - 50000);
        // With 7,200,000 − 50,000 passed to a(...), a long press ends on its own: the text is
        // hidden and the position is within 3 s of 7,198,000.
        host.click(R.id.btn_p_forward, true);
        host.idle(3000);
        assertFalse(activity.fastForwardText.isShown());
        assertEquals(7200000 - 2000, position(), 3000);

        // User progress 600 on the seek bar gives 600,000 ms, again in whole seconds.
        org.robolectric.Shadows.shadowOf(activity.videoSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.videoSeekBar, 600, true);
        assertEquals(600000, position(), 100);
    }

    @Test
    public void backSavesThePositionAndTheNextStartOffersToResume() throws Exception {
        start("SERIES", "EXO", null, false);
        host.idle(40000);
        host.key(KeyEvent.KEYCODE_BACK, false);
        WatchHistory history = new WatchHistory(activity);
        // After 40 s idle, about 41,000 ms is saved under EXO; the IJK entry for the same key
        // stays 0, because positions are kept per engine.
        assertEquals(41000, history.getPosition("1-77", "EXO"), 1500);
        assertEquals(0, history.getPosition("1-77", "IJK"));

        // Restarting the series opens the resume dialog before playback; yes closes it and
        // continues near 41,000 ms.
        activity = host.start(host.intent(null, 1));
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(resume.isShowing());
        assertFalse(activity.exoPlayer.f());
        resume.findViewById(R.id.button_yes).performClick();
        assertFalse(resume.isShowing());
        assertEquals(41000, position(), 1500);
        assertTrue(activity.exoPlayer.f());

        host.idle(10000);
        activity.exoPlayer.a(2700000L - 10000);
        host.key(KeyEvent.KEYCODE_BACK, false);
        // After 10 s more and a(...) with 2,700,000 − 10,000, backing out leaves getPosition at 0
        // for the key.
        assertEquals(0, history.getPosition("1-77", "EXO"));
    }

    @Test
    public void anIjkMovieResumesFromItsOwnPositionOrFromTheStart() throws Exception {
        start("FILME", "IJK", null, false);
        host.idle(10000);
        host.key(KeyEvent.KEYCODE_BACK, false);
        // Ten seconds of IJK play saves nothing for "1-501", while the 20 s run that follows does
        // lead to a resume offer.
        assertEquals(0, new WatchHistory(activity).getPosition("1-501", "IJK"));
        activity = host.start(host.intent(null, 0));
        host.idle(20000);
        host.key(KeyEvent.KEYCODE_BACK, false);
        activity = host.start(host.intent(null, 0));
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        // No closes the dialog, and playback restarts from the beginning, under 2 s in.
        resume.findViewById(R.id.button_no).performClick();
        assertFalse(resume.isShowing());
        assertTrue(position() < 2000);
    }
}
