/*
 * Prepares everything the player activity reads at start, then drives it. The constructor loads
 * AccountServer from stubs/server-data.json, writes account row 1, sets the Config statics and
 * shared preferences, and registers every live, movie and episode URL with both ShadowMediaPlayer
 * and N, so either engine finds its media. intent() builds the extras for the current
 * Config.contentType, and start() builds the activity and lets posted work run. key, touch and
 * click feed input, each followed by idle. Since Config is static, a new host overwrites the
 * fields an earlier one set, and the host must exist before intent() is called.
 */
package com.synolix.xciptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.model.ChannelItem;
import com.synolix.xciptv.storage.StreamDatabase;
import com.synolix.xciptv.storage.WatchHistory;
import com.synolix.xciptv.util.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubs.AccountServer;

/**
 * Does the host's part for the player screen: the stand-in server, what the app's earlier screens
 * leave (the account row, the preferences, Config, the Intent extras), media info for the stream
 * URLs as a device's engines would find it, and the user's input.
 */
class PlayerHost {

    /**
     * One day is 86,400,000 ms, which still fits the int that MediaInfo is given.
     */
    static final long LIVE_MS = 24 * 3600 * 1000;

    final AccountServer server;
    final JSONObject data;
    final SharedPreferences prefs;
    ActivityController<PlayStreamActivity> controller;
    PlayStreamActivity activity;

    PlayerHost(String contentType, String engine) throws Exception {
        // A set-top box, driven by a remote: its windows open out of touch mode.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
        server = new AccountServer(new File("stubs/server-data.json"));
        data = server.data();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject account = data.getJSONObject("account");
        StreamDatabase accounts = new StreamDatabase(app);
        // INSERT OR REPLACE overwrites row 1 instead of failing when that row already exists;
        // Config.accountId points the screen at it.
        accounts.getWritableDatabase().execSQL("INSERT OR REPLACE INTO accounts VALUES (1, ?, ?, ?)",
                new Object[] {server.url(), account.getString("username"), account.getString("password")});
        accounts.close();
        Config.accountId = 1;
        Config.contentType = contentType;
        Config.panelUrl = server.url() + "/";
        // These are defaults; tests change messagesOff after constructing the host, since this
        // line would overwrite any earlier change.
        Config.messagesOff = "no";
        Config.parentalLock = "locked";
        prefs = app.getSharedPreferences(Config.prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place when the activity starts.
        prefs.edit().putString("whichplayer", engine).putString("streamFormat", "m3u8")
                .putString("appid", "1").putString("customerid", "1").commit();
        JSONArray streams = data.getJSONArray("live_streams");
        for (int i = 0; i < streams.length(); i++) {
            addMedia(url(streams.getJSONObject(i)), LIVE_MS);
        }
        addMedia(url("movie", data.getJSONObject("movie").getString("stream_id") + ".mp4"),
                data.getJSONObject("movie").getLong("duration_ms"));
        JSONArray episodes = data.getJSONObject("series").getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            addMedia(url("series", episodes.getJSONObject(i).getString("id") + ".mp4"), episodes.getJSONObject(i).getLong("duration_ms"));
        }
    }

    void addMedia(String url, long durationMs) throws JSONException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        // Every URL gets the same track labels, the data's "tracks" list, which N reports once the
        // source loads.
        JSONArray tracks = data.getJSONArray("tracks");
        String[] labels = new String[tracks.length()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = tracks.getString(i);
        }
        b.d.a.a.N.addMedia(url, durationMs, labels);
    }

    /** A stream of the account server, as the app's screens build its URL. */
    String url(String kind, String file) throws JSONException {
        JSONObject account = data.getJSONObject("account");
        // Each part passes through UrlEncoder.encode. For kind "live" and file "7.m3u8", the
        // result is the encoded server URL, then /live/, the encoded username, /, the encoded
        // password and /7.m3u8.
        return UrlEncoder.encode(server.url()) + "/" + kind + "/" + UrlEncoder.encode(account.getString("username")) + "/"
                + UrlEncoder.encode(account.getString("password")) + "/" + file;
    }

    String url(JSONObject channel) throws JSONException {
        String direct = channel.getString("direct_source");
        // An empty direct_source means the server's stream_id.m3u8 URL; any other value is used as
        // it stands.
        return direct.isEmpty() ? url("live", channel.getString("stream_id") + ".m3u8") : direct;
    }

    /** The channels of a category: the server's, or the account's locally stored list for id "0". */
    JSONArray channels(String categoryId) throws JSONException {
        JSONArray found = new JSONArray();
        if (categoryId.equals("0")) {
            for (ChannelItem item : new WatchHistory(RuntimeEnvironment.getApplication()).getChannels("default", 1)) {
                // Relies on each ChannelItem's toString being a JSON object.
                found.put(new JSONObject(item.toString()));
            }
            return found;
        }
        JSONArray streams = data.getJSONArray("live_streams");
        for (int i = 0; i < streams.length(); i++) {
            // Matching streams keep the server's order, so index 0 is the first stream of that
            // category.
            if (streams.getJSONObject(i).getString("category_id").equals(categoryId)) {
                found.put(streams.getJSONObject(i));
            }
        }
        return found;
    }

    /** What the category screen hands over for a live channel, a movie, or an episode (by index). */
    Intent intent(String category, int index) throws JSONException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayStreamActivity.class).putExtra("position", String.valueOf(index));
        if (Config.contentType.equals("FILME")) {
            // There is one movie, so the index counts only in the position extra.
            JSONObject movie = data.getJSONObject("movie");
            return intent.putExtra("name", movie.getString("name")).putExtra("stream_id", movie.getString("stream_id"))
                    .putExtra("streamurl", url("movie", movie.getString("stream_id") + ".mp4"))
                    .putExtra("program_desc", movie.getString("description"));
        }
        if (Config.contentType.equals("SERIES")) {
            JSONObject series = data.getJSONObject("series");
            // An index past the last episode throws JSONException.
            JSONObject episode = series.getJSONArray("episodes").getJSONObject(index);
            return intent.putExtra("name", episode.getString("title")).putExtra("stream_id", episode.getString("id"))
                    .putExtra("streamurl", url("series", episode.getString("id") + ".mp4")).putExtra("id", series.getString("series_id"))
                    .putExtra("program_desc", episode.getString("description")).putExtra("c_array", series.getJSONArray("episodes").toString());
        }
        JSONArray categories = data.getJSONArray("categories");
        String categoryId = null;
        for (int i = 0; i < categories.length(); i++) {
            // The last category with that name wins; an unknown name leaves categoryId null, and
            // channels then throws NullPointerException.
            if (categories.getJSONObject(i).getString("category_name").equals(category)) {
                categoryId = categories.getJSONObject(i).getString("category_id");
            }
        }
        Config.CAT_NAME = category;
        JSONArray channels = channels(categoryId);
        JSONObject channel = channels.getJSONObject(index);
        // direct_source becomes "yes" or "no"; the full category list and this category's channels
        // travel as JSON strings.
        return intent.putExtra("name", channel.getString("name")).putExtra("stream_id", channel.getString("stream_id"))
                .putExtra("streamurl", url(channel)).putExtra("direct_source", channel.getString("direct_source").isEmpty() ? "no" : "yes")
                .putExtra("category_list", categories.toString()).putExtra("c_array_filtered", channels.toString());
    }

    PlayStreamActivity start(Intent intent) {
        // setup takes the activity through create, start and resume until it is visible; the idle
        // then lets posted loads, such as N's onLoaded, deliver.
        controller = Robolectric.buildActivity(PlayStreamActivity.class, intent).setup();
        activity = controller.get();
        idle(1000);
        return activity;
    }

    /** Lets the clock run on, then lets background work (AsyncTask, Volley) deliver to the screen. */
    void idle(long ms) {
        // Time runs in chunks of at most 60,000 ms, so idle(150000) moves 60,000, then 60,000,
        // then 30,000, each time first moving lastCheckTime back by the same amount.
        for (long left = ms; left > 0; left -= 60000) {
            long step = Math.min(left, 60000);
            // The sleep check reads the wall clock, which Robolectric's clock leaves standing:
            // its start moves back as far as the clock runs on.
            if (activity != null && activity.lastCheckTime != null) {
                try {
                    // Parses, subtracts the chunk and formats with the screen's own dateFormat, so
                    // the stored form stays readable to the screen.
                    activity.lastCheckTime = activity.dateFormat.format(activity.dateFormat.parse(activity.lastCheckTime).getTime() - step);
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        // Fifteen rounds of a 20 ms real sleep, about 300 ms of wall time, give background threads
        // the chance to post results, which each round's idle then runs.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A key press as a remote sends it: down, then up; a long one repeats the down as a long press. */
    void key(int keyCode, boolean longPress) {
        // Event times are stamped, but the clock does not move between dispatches. A short press
        // goes up at now+100; a long one adds a repeat with FLAG_LONG_PRESS at now+600 and goes up
        // at now+700.
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        if (longPress) {
            activity.dispatchKeyEvent(new KeyEvent(now, now + 600, KeyEvent.ACTION_DOWN, keyCode, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        activity.dispatchKeyEvent(new KeyEvent(now, now + (longPress ? 700 : 100), KeyEvent.ACTION_UP, keyCode, 0));
        idle(700);
    }

    /** A finger on the middle of the screen, lifted at once (a tap) or after a second (a long touch). */
    void touch(boolean longTouch) {
        View layer = activity.findViewById(com.prime.primepro.R.id.layout_player_top_layer);
        long down = SystemClock.uptimeMillis();
        float x = layer.getWidth() / 2f, y = layer.getHeight() / 2f;
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down while the clock runs: 1000 ms for a long touch, so posted
        // long-press timeouts can fire, and 50 ms for a tap.
        idle(longTouch ? 1000 : 50);
        // The up takes the clock as idle left it.
        layer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(700);
    }

    void click(int id, boolean longClick) {
        View view = activity.findViewById(id);
        if (longClick) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        idle(300);
    }
}
