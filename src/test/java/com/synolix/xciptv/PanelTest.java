/*
 * Robolectric tests of the long-press favourites panel, the server's announcement banner and
 * important message, and the sleep check that closes the screen after three hours. Time-driven
 * behaviour is tested by idling host for fixed spans and changing host.data, the JSON host's
 * server answers with, in between. The last test switches the default time zone and restores it in
 * finally.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prime.primepro.R;
import com.synolix.xciptv.storage.WatchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;


/** Jobs 7, 13, 14 and 15: the favourites panel, the panel's announcements and messages, the sleep check. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest extends ScreenTest {

    private static String dialogText(AlertDialog dialog) {
        // Reads the title view of the dialog's layout, which carries the whole message text.
        return ((TextView) dialog.findViewById(R.id.txt_title_xd)).getText().toString();
    }

    @Test
    public void theFavouritesPanelAddsCancelsAndShowsTheGuide() throws Exception {
        start("TV", "EXO", "News", true);
        View panel = activity.findViewById(R.id.layout_add_fav_player);
        // A long centre press opens the favourites panel without opening the channel list, so
        // panelState stays "0".
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertTrue(panel.isShown());
        assertEquals("0", activity.panelState);
        host.click(R.id.btn_add_fav_player, false);
        assertFalse(panel.isShown());
        // Adding stores the playing channel, stream 101, in list default for account 1.
        assertEquals("101", new WatchHistory(activity).getChannels("default", 1).get(0).getStreamId());

        host.touch(true);
        assertTrue(panel.isShown());
        // Back only closes the panel; the activity keeps running.
        host.key(KeyEvent.KEYCODE_BACK, false);
        assertFalse(panel.isShown());
        assertFalse(activity.isFinishing());

        host.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        host.click(R.id.btn_cancel_fav_player, false);
        assertFalse(panel.isShown());

        // infoLayout is hidden first so the guide button's effect is visible: it shows the guide
        // with Morning News, then hides again after 10 s.
        activity.infoLayout.setVisibility(View.GONE);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        host.click(R.id.btn_epg_player, false);
        assertFalse(panel.isShown());
        assertTrue(activity.infoLayout.isShown());
        assertTrue(activity.programDescText.getText().toString().contains("Morning News"));
        host.idle(10000);
        assertFalse(activity.infoLayout.isShown());
    }

    @Test
    public void favouritesOpenThePanelWithoutTheAddButton() throws Exception {
        // Stores a favourite before start so the FAV screen has a channel; its panel then hides
        // the add button.
        new WatchHistory(org.robolectric.RuntimeEnvironment.getApplication()).addChannel("default", 1,
                new com.synolix.xciptv.model.ChannelItem(new org.json.JSONObject("{\"name\":\"Mine\",\"stream_id\":\"102\",\"direct_source\":\"\"}")));
        start("FAV", "EXO", "Favourites", true);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertTrue(activity.findViewById(R.id.layout_add_fav_player).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_fav_player).getVisibility());
    }

    @Test
    public void anActiveAnnouncementScrollsInAndHidesAfterItsTime() throws Exception {
        start("TV", "EXO", "News", true);
        // The announcement appears after 60 s at full alpha and is gone, at alpha 0, after another
        // 60 s.
        host.idle(60000);
        assertEquals(1f, activity.announceLayout.getAlpha(), 0);
        assertEquals("Maintenance tonight at 02:00.", activity.announceText.getText().toString());
        host.idle(60000);
        assertEquals(0f, activity.announceLayout.getAlpha(), 0);

        // An INACTIVE status keeps the banner hidden even with new text.
        host.data.getJSONObject("announcement").put("status", "INACTIVE").put("announcement", "Old news");
        host.idle(60000);
        assertEquals(0f, activity.announceLayout.getAlpha(), 0);
        // A reply with success "0" also shows nothing, and the announce interval then reads "2".
        host.data.put("announcement", new org.json.JSONObject("{\"success\":\"0\"}"));
        host.idle(120000);
        assertEquals("2", activity.announceIntervalMinutes);
        assertEquals(0f, activity.announceLayout.getAlpha(), 0);

        // A fresh host whose announcement lacks the disappear field still shows the banner and
        // hides it 60 s later.
        newHost("TV", "EXO").data.getJSONObject("announcement").remove("disappear");
        activity = host.start(host.intent("News", 0));
        host.idle(60000);
        assertEquals(1f, activity.announceLayout.getAlpha(), 0);
        host.idle(60000);
        assertEquals(0f, activity.announceLayout.getAlpha(), 0);
    }

    @Test
    public void theImportantMessageShowsUntilItIsConfirmed() throws Exception {
        start("FILME", "EXO", null, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows at start. After yes and 300 ms it is closed, and the next start opens
        // no new dialog.
        assertEquals("Impoartant Message!\nYour subscription renews next week.", dialogText(dialog));
        dialog.findViewById(R.id.button_yes).performClick();
        host.idle(300);
        assertFalse(dialog.isShowing());
        host.start(host.intent(null, 0));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void afterThreeHoursTheSleepDialogClosesTheScreenUnlessCancelled() throws Exception {
        start("TV", "EXO", "News", false);
        // At 3 h minus a minute there is no dialog yet; the next minute brings the sleep dialog.
        host.idle(3 * 3600 * 1000 - 60000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        host.idle(60000);
        AlertDialog sleep = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sleep.isShowing());
        // The positive button keeps the screen: 10 s later it is not finishing, and no new dialog
        // appears for another 3 h minus a minute.
        sleep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(10000);
        assertFalse(activity.isFinishing());
        host.idle(3 * 3600 * 1000 - 60000);
        assertEquals(sleep, ShadowAlertDialog.getLatestAlertDialog());
        // In the next two minutes a new dialog is created. By the end it is no longer showing, the
        // activity is finishing and exoPlayer is null.
        host.idle(120000);
        assertTrue(sleep != ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.exoPlayer);
    }

    @Test
    public void theSleepCheckCountsHoursAcrossNoon() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // A zone where it is now just after 13:00, so the stream below started before noon.
        long offset = Math.floorMod(13 * 3600 * 1000L - now, day);
        // Example: at 20:00 UTC, 13 h − 20 h is −7 h, and floorMod gives 17 h. That is over half a
        // day, so the raw offset becomes −7 h and local time reads 13:00. The offset always lands
        // within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Afternoon"));
        try {
            start("TV", "EXO", "News", false);
            // Sets the last check to 3 h ago, about 10:00 local, so the first minute's check has
            // to count 10:00 to 13:00 as three hours across noon.
            activity.lastCheckTime = activity.dateFormat.format(new Date(now - 3 * 3600 * 1000L));
            host.idle(60000);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            // Restoring the zone in finally keeps later tests on the original default even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
