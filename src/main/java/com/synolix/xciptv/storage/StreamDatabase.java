/*
 * SQLite helper over streams.db with a single accounts table. The table is created when the
 * database file is first made, and getAccount reads one row by its integer primary key into a
 * UserAccount.
 */
package com.synolix.xciptv.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.xciptv.model.UserAccount;

/**
 * The accounts that the login screen stores: one row each, with the account server's URL.
 */
public class StreamDatabase extends SQLiteOpenHelper {

    public StreamDatabase(Context context) {
        super(context, "streams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY, server_url TEXT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public UserAccount getAccount(int id) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, server_url, username, password FROM accounts WHERE id = ?", new String[] {String.valueOf(id)})) {
            // moveToFirst is false when no row has this id, which gives null; try-with-resources
            // closes the cursor on both paths.
            return c.moveToFirst() ? new UserAccount(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        }
    }
}
