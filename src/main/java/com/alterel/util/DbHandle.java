/*
 * Wraps a SQLite database for raw SQL queries. Each query returns a QueryResult whose cursor the
 * caller steps with moveToFirst and then moveToNext, reads by column index, and closes. The
 * handle's own close closes the database.
 */
package com.alterel.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open database that answers queries with a forward-moving result.
 */
public class DbHandle {
    private final SQLiteDatabase database;

    public DbHandle(SQLiteDatabase database) {
        this.database = database;
    }

    public QueryResult query(String sql) {
        // A null database or null SQL gives null rather than a result, so callers must check for
        // null before stepping.
        if (database == null || sql == null) {
            return null;
        }
        return new QueryResult(database.rawQuery(sql, null));
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public static class QueryResult {
        private final Cursor cursor;

        QueryResult(Cursor cursor) {
            this.cursor = cursor;
        }

        /** 1 when on the first row, 0 when empty. */
        public int moveToFirst() {
            // Moves return 1 or 0 rather than booleans, and a null cursor reads as empty.
            return cursor != null && cursor.moveToFirst() ? 1 : 0;
        }

        /** 1 when on the next row, 0 past the end. */
        public int moveToNext() {
            return cursor != null && cursor.moveToNext() ? 1 : 0;
        }

        /**
         * Unlike the moves, the getters do not guard against a null cursor, so they belong only
         * after a move returned 1.
         */
        public int getInt(int column) {
            return cursor.getInt(column);
        }

        public String getString(int column) {
            return cursor.getString(column);
        }

        public void close() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
