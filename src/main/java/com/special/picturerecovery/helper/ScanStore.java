/*
 * Keeps a list of kept photo records in a local SQLite table keyed by path, reached through one
 * shared ScanDatabase. RecordEntry carries a row's path, time, flag bits and save order;
 * saveRecords writes them, queryByType reads back those whose flags contain given bits, and
 * deleteRecords removes them by path. All database methods are synchronized on the single
 * instance, so reads and writes from different threads run one at a time.
 */
package com.special.picturerecovery.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.special.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos the face detection kept (flag 8: has a face, 16: from a social app), stored so that
 * later scans and the person bucket find them again.
 */
public class ScanStore {

    public static class RecordEntry {
        public String path;
        public long lastModified;
        public int flags;
        public int order;

        /**
         * A record without a path cannot be matched to a row, since the path is the table's
         * primary key.
         */
        public boolean isValid() {
            return path != null && path.length() > 0;
        }

        /**
         * True only when every bit of flag is set: with flags 8, hasFlag(24) is false, and
         * hasFlag(0) is always true.
         */
        public boolean hasFlag(int flag) {
            return (flags & flag) == flag;
        }

        public void addFlag(int flag) {
            flags |= flag;
        }
    }

    public static class ScanDatabase extends SQLiteOpenHelper {

        private static final String TABLE = "scan_records";
        /**
         * Created on first use by getInstance and kept for the life of the process.
         */
        private static ScanDatabase instance;

        private ScanDatabase(Context context) {
            super(context, "picture_recovery_scan.db", null, 1);
        }

        /**
         * Synchronized, so two threads asking at once still get one helper and one open database.
         */
        public static synchronized ScanDatabase getInstance() {
            if (instance == null) {
                // The application context is used, so the helper does not hold on to a screen.
                instance = new ScanDatabase(BaseApplication.getAppContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, last_modified INTEGER,"
                    + " flags INTEGER, record_order INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** The records that have every bit of flag, in the order they were saved. */
        public synchronized List<RecordEntry> queryByType(int flag) {
            // Stays empty when no row matches; the method never returns null.
            List<RecordEntry> records = new ArrayList<>();
            // The arguments are bound as text and cast to integers for the bitwise test. Flag 24
            // keeps only rows with both bits 8 and 16, while flag 0 keeps every row. Rows come
            // back by ascending record_order.
            Cursor cursor = getReadableDatabase().query(TABLE,
                    new String[]{"path", "last_modified", "flags", "record_order"},
                    "(flags & CAST(? AS INTEGER)) = CAST(? AS INTEGER)",
                    new String[]{String.valueOf(flag), String.valueOf(flag)},
                    null, null, "record_order");
            try {
                while (cursor.moveToNext()) {
                    RecordEntry entry = new RecordEntry();
                    entry.path = cursor.getString(0);
                    entry.lastModified = cursor.getLong(1);
                    entry.flags = cursor.getInt(2);
                    entry.order = cursor.getInt(3);
                    records.add(entry);
                }
            } finally {
                // Closed in finally, so a failing read does not leave the cursor open.
                cursor.close();
            }
            return records;
        }

        public synchronized void deleteRecords(List<RecordEntry> records) {
            SQLiteDatabase db = getWritableDatabase();
            for (RecordEntry entry : records) {
                // Each path is deleted on its own; a path that is not stored changes nothing.
                db.delete(TABLE, "path = ?", new String[]{entry.path});
            }
        }

        /** New records get the next order; a path saved again keeps its record, with the new values. */
        public synchronized void saveRecords(List<RecordEntry> records) {
            SQLiteDatabase db = getWritableDatabase();
            // The order read and the inserts share one transaction, so either all records are
            // written or none, and the orders they get do not overlap.
            db.beginTransaction();
            try {
                // One past the highest stored order, or 0 for an empty table: with orders 0 to 4
                // stored, two new paths get 5 and 6.
                int next = (int) android.database.DatabaseUtils.longForQuery(db,
                        "SELECT COALESCE(MAX(record_order), -1) + 1 FROM " + TABLE, null);
                for (RecordEntry entry : records) {
                    ContentValues values = new ContentValues();
                    values.put("last_modified", entry.lastModified);
                    values.put("flags", entry.flags);
                    // The update is tried first; only when no row has this path is a new row
                    // inserted, so an existing record keeps its first order.
                    if (db.update(TABLE, values, "path = ?", new String[]{entry.path}) == 0) {
                        entry.order = next++;
                        values.put("path", entry.path);
                        values.put("record_order", entry.order);
                        db.insert(TABLE, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
