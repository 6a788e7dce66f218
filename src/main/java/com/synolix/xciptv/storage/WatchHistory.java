/*
 * SQLite helper over history.db with two tables. channels keeps each channel's JSON by list name
 * and account and returns it in insertion order; positions keeps one integer per key and engine.
 * addChannel writes ChannelItem.toString and getChannels parses it back. savePosition takes the
 * engine first, while getPosition takes the key first.
 */
package com.synolix.xciptv.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.xciptv.model.ChannelItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Locally stored channel lists (by list name and account) and saved playback positions (by key
 * and engine).
 */
public class WatchHistory extends SQLiteOpenHelper {

    public WatchHistory(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE triple lets a stream appear once per list and account; adding stream 101 to
        // the same list twice keeps the first row, with its fields and its place in the order.
        db.execSQL("CREATE TABLE channels (list_name TEXT, account_id INTEGER, stream_id TEXT, fields TEXT,"
                + " UNIQUE (list_name, account_id, stream_id))");
        // The composite key allows one position per key and engine, so EXO and IJK positions for
        // the same key are stored side by side.
        db.execSQL("CREATE TABLE positions (key TEXT, engine TEXT, position INTEGER, PRIMARY KEY (key, engine))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addChannel(String listName, int accountId, ChannelItem channel) {
        ContentValues values = new ContentValues();
        values.put("list_name", listName);
        values.put("account_id", accountId);
        values.put("stream_id", channel.getStreamId());
        values.put("fields", channel.toString());
        getWritableDatabase().insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<ChannelItem> getChannels(String listName, int accountId) {
        ArrayList<ChannelItem> channels = new ArrayList<>();
        // ORDER BY rowid returns channels in the order they were first added.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT fields FROM channels WHERE list_name = ? AND account_id = ?"
                + " ORDER BY rowid", new String[] {listName, String.valueOf(accountId)})) {
            while (c.moveToNext()) {
                channels.add(new ChannelItem(new JSONObject(c.getString(0))));
            }
        } catch (JSONException e) {
            // Stored text that is not valid JSON surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        return channels;
    }

    public void savePosition(String engine, String key, String position) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("engine", engine);
        // The position arrives as text and is parsed here: "41000" is stored as 41000, and
        // non-numeric text throws NumberFormatException.
        values.put("position", Integer.parseInt(position));
        // CONFLICT_REPLACE overwrites any earlier position for the same key and engine.
        getWritableDatabase().insertWithOnConflict("positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved position in ms, 0 when there is none. */
    public int getPosition(String key, String engine) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT position FROM positions WHERE key = ? AND engine = ?",
                new String[] {key, engine})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void deletePosition(String key) {
        // Removes the key's positions for every engine at once.
        getWritableDatabase().delete("positions", "key = ?", new String[] {key});
    }
}
