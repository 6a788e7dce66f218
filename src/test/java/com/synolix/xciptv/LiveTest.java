/*
 * Robolectric tests of live-TV navigation on the EXO engine; the @Before method starts each one on
 * the News category. Channel changes are observed through the URI of the source the player holds.
 * The channel list is observed through adapter rows, whose items are maps with a name key.
 * Expected URLs come from host's channel data, so they follow what host's server serves.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.prime.primepro.R;
import com.synolix.xciptv.model.ChannelItem;
import com.synolix.xciptv.storage.WatchHistory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 3 to 6: channel up/down, the channel list, categories and the short guide. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends ScreenTest {

    @Before
    public void startOnNews() throws Exception {
        start("TV", "EXO", "News", false);
    }

    private String playing() {
        return activity.exoPlayer.source.source.uri.toString();
    }

    private String rows() {
        ListAdapter adapter = activity.channelListView.getAdapter();
        StringBuilder names = new StringBuilder();
        // A null adapter, as for the locked category, gives an empty string instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(((Map<?, ?>) adapter.getItem(i)).get("name")).append(';');
        }
        return names.toString();
    }

    @Test
    public void upAndDownPlayTheNeighbouringChannelsWithoutWrapping() throws Exception {
        // Up on the first channel stays there; there is no wrap to the end.
        host.key(KeyEvent.KEYCODE_DPAD_UP, false);
        assertEquals(host.url(host.channels("1").getJSONObject(0)), playing());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        // A live stream plays as the server URL, /live/, the username, the password with its space
        // written as %20, then the stream id and .m3u8.
        assertEquals(host.server.url() + "/live/demo/secret%20word/102.m3u8", playing());
        assertEquals("News Two", ShadowToast.getTextOfLatestToast());
        assertEquals("News Two", activity.programNameText.getText().toString());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        // The third channel plays an outside .mpd address, with source kind dash instead of a
        // /live/ URL.
        assertEquals("https://feeds.example.com/world/index.mpd", playing());
        assertEquals("dash", activity.exoPlayer.source.source.kind);
        // Down on the last channel keeps World Feed, so there is no wrap to the start either.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        assertEquals("World Feed", activity.programNameText.getText().toString());
        // With the list open, up moves within the list and leaves playback on the .mpd stream.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        host.key(KeyEvent.KEYCODE_DPAD_UP, false);
        assertEquals("https://feeds.example.com/world/index.mpd", playing());
    }

    @Test
    public void theListTogglesPlaysThePickedChannelAndRefreshes() throws Exception {
        // panelState is "0" while the list is closed and "1" while it is open; rows come in server
        // order.
        assertEquals("0", activity.panelState);
        assertEquals("News One;News Two;World Feed;", rows());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals("1", activity.panelState);
        // Down then centre in the open list plays the second row and closes the list.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals("0", activity.panelState);
        assertEquals(host.url(host.channels("1").getJSONObject(1)), playing());
        // A touch also opens the list, and back closes it.
        host.touch(false);
        assertEquals("1", activity.panelState);
        host.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals("0", activity.panelState);

        // A copy of the first channel, renamed News Three, is added to host.data; after a minute
        // idle it shows as the last row, so the list refreshes from the server within that time.
        host.data.getJSONArray("live_streams").put(new JSONObject(host.channels("1").getJSONObject(0).toString()).put("name", "News Three"));
        host.idle(60000);
        assertEquals("News One;News Two;World Feed;News Three;", rows());
    }

    @Test
    public void theCategoryButtonStepsThroughCategoriesBehindTheParentalLock() throws Exception {
        // Stores a category-2 channel as a favourite for account 1 under list default before the
        // list opens.
        new WatchHistory(activity).addChannel("default", 1, new ChannelItem(host.channels("2").getJSONObject(0)));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        activity.catUpDownButton.requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_left_cat).getVisibility());
        // Right on the category button steps to Sports and shows its one channel.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertEquals("Sports", activity.catNameText.getText().toString());
        assertEquals("Sports Live;", rows());
        host.click(R.id.btn_right_cat, false);
        // The locked category shows its name but no adapter at all, and a further right press
        // stays on it, so stepping does not wrap.
        assertEquals("Parental (Lock)", activity.catNameText.getText().toString());
        assertNull(activity.channelListView.getAdapter());
        host.click(R.id.btn_right_cat, false);
        assertEquals("Parental (Lock)", activity.catNameText.getText().toString());
        // Three steps left from the lock pass Sports and News back to Favourites, which lists the
        // channel stored above.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertEquals("Favourites", activity.catNameText.getText().toString());
        assertEquals("Sports Live;", rows());
        assertEquals(0.5f, activity.exoPlayer.v(), 0.001);
    }

    @Test
    public void theGuideShowsNowAndNextOrSaysThereIsNone() {
        // Each guide entry is start - end, two spaces, the title, then its description on the next
        // line; both now and next are shown.
        assertEquals("08:00 - 09:00  Morning News\nHeadlines of the day.\n09:00 - 09:30  Weather\nThe forecast.",
                activity.programDescText.getText().toString());
        // The second channel has no guide entries and gets the fixed notice.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        assertEquals("TV Guide is not available for this Channel.", activity.programDescText.getText().toString());
    }
}
