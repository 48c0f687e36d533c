/*
 * Routes table operations either to a local SQLiteDatabase or to a ContentResolver at
 * baseUri/table. The constructor used fixes the mode for the object's life, and isProvider reports
 * it. In provider mode, query drops groupBy and having, insert turns the returned row uri into an
 * id, and execSQL does nothing.
 */
package com.alterel.utilext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One face for two ways to reach a table: an open SQLite database in this process, or a content
 * provider (another process owns the database) under a base uri, each table at uri/table.
 */
public class WrapperDatabase {
    /**
     * The first constructor sets only this field; the second leaves it null and sets the resolver
     * and base uri instead.
     */
    private final SQLiteDatabase mDatabase;
    private final ContentResolver mResolver;
    private final Uri mBaseUri;

    public WrapperDatabase(SQLiteDatabase database) {
        mDatabase = database;
        mResolver = null;
        mBaseUri = null;
    }

    public WrapperDatabase(ContentResolver resolver, String uriString) {
        mDatabase = null;
        mResolver = resolver;
        mBaseUri = Uri.parse(uriString);
    }

    public boolean isProvider() {
        return mDatabase == null;
    }

    private Uri tableUri(String table) {
        return Uri.withAppendedPath(mBaseUri, table);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        if (mDatabase != null) {
            return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        // A resolver query takes no groupBy or having, so those arguments are dropped in provider
        // mode.
        return mResolver.query(tableUri(table), columns, selection, selectionArgs, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (mDatabase != null) {
            return mDatabase.insert(table, nullColumnHack, values);
        }
        Uri row = mResolver.insert(tableUri(table), values);
        if (row == null) {
            // -1 is the same value SQLiteDatabase.insert returns on failure.
            return -1L;
        }
        try {
            return Long.parseLong(row.getLastPathSegment());
        } catch (Exception e) {
            return 0L;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (mDatabase != null) {
            return mDatabase.update(table, values, whereClause, whereArgs);
        }
        return mResolver.update(tableUri(table), values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        if (mDatabase != null) {
            return mDatabase.delete(table, whereClause, whereArgs);
        }
        return mResolver.delete(tableUri(table), whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        // In provider mode the statement is not run at all.
        if (mDatabase != null) {
            mDatabase.execSQL(sql);
        }
    }
}
