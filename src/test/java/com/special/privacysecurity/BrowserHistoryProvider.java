package com.special.privacysecurity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test stand-in for the device browser's history provider (content://browser/bookmarks, the
 * provider phones had up to Android 6): one in-memory table that the check queries and clears.
 */
public class BrowserHistoryProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its rows vanish with the provider.
        db = SQLiteDatabase.create(null);
        // The test's rows fill url, date and bookmark; visits and title stay null unless a caller
        // sets them.
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, visits INTEGER,"
                + " date INTEGER, bookmark INTEGER, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("bookmarks", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI, or -1 when SQLite's insert fails.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("bookmarks", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns the number of rows removed, so a delete by selection reports how many history
        // rows it cleared.
        return db.delete("bookmarks", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("bookmarks", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
