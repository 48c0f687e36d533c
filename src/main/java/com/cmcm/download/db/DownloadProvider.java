/*
 * Exposes one SQLite table of download rows through a ContentProvider at the authority defined in
 * DownloadContract. initUriMatcher must run before any call, because until then every URI matches
 * nothing; "download" addresses the whole table and "download/#" addresses one row by _id. insert
 * cuts the caller's values down to known columns, forces the starting status 190 and stamps
 * lastmod. insert and update start DownloadService so it can pick up the change. Every operation
 * gets its database from openDatabase, and writes notify observers of the URI they were given.
 */
package com.cmcm.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.framework.DownloadService;
import com.cmcm.download.task.DLogger;
import com.cmcm.download.task.DownloadConfig;

public class DownloadProvider extends ContentProvider {

    private final static int DOWNLOAD = 1;
    private final static int DOWNLOAD_ITEM = 2;

    /**
     * Static and shared by all instances; it stays empty until initUriMatcher adds the two
     * patterns.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate. While it is null, openDatabase returns null and every operation returns
     * early.
     */
    private SQLiteOpenHelper dbHelper = null;

    public static void initUriMatcher() {
        uriMatcher.addURI(DownloadContract.authority, "download", DOWNLOAD);
        uriMatcher.addURI(DownloadContract.authority, "download/#", DOWNLOAD_ITEM);
    }

    private void dropTable(SQLiteDatabase db) {
        // A failure is swallowed unless DownloadConfig.ENABLED is set; in that case it is logged
        // and rethrown, which aborts the upgrade.
        try {
            db.execSQL("DROP TABLE IF EXISTS cmshow_downloads_sdk");
        } catch (SQLException ex) {
            if(DownloadConfig.ENABLED) {
                Log.e("CMDownloadManager", "couldn't drop table in downloads database");
                throw ex;
            }
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Unlike dropTable, a failure here is always logged and rethrown, whatever the
        // configuration.
        try {
            db.execSQL("CREATE TABLE cmshow_downloads_sdk(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uri TEXT, " +
                    "method INTEGER, " +
                    "entity TEXT, " +
                    "no_integrity BOOLEAN, " +
                    "hint TEXT, " +
                    "otaupdate BOOLEAN, " +
                    "_data TEXT, " +
                    "mimetype TEXT, " +
                    "destination INTEGER, " +
                    "no_system BOOLEAN, " +
                    "visibility INTEGER, " +
                    "control INTEGER, " +
                    "status INTEGER, " +
                    "numfailed INTEGER, " +
                    "lastmod BIGINT, " +
                    "notificationpackage TEXT, " +
                    "notificationclass TEXT, " +
                    "notificationextras TEXT, " +
                    "cookiedata TEXT, " +
                    "useragent TEXT, " +
                    "referer TEXT, " +
                    "total_bytes INTEGER, " +
                    "current_bytes INTEGER, " +
                    "etag TEXT, " +
                    "uid INTEGER, " +
                    "otheruid INTEGER, " +
                    "title TEXT, " +
                    "description TEXT, " +
                    "apkid TEXT, " +
                    "scanned BOOLEAN, " +
                    "extra TEXT, " +
                    "only_wifi BOOLEAN);");
        } catch (SQLException ex) {
            Log.e("CMDownloadManager", "couldn't create table in downloads database");
            throw ex;
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database lazily, so constructing it here does no disk work
        // and onCreate can report success.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs get null, and so does any URI seen before initUriMatcher has run.
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD: {
                return "vnd.android.cursor.dir/cmdownlods";
            }
            case DOWNLOAD_ITEM: {
                return "vnd.android.cursor.item/cmdownloads";
            }
            default: {
                Log.w("CMDownloadManager", "calling getType on an unknown URI: " + uri);
                return null;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }

        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD:
                qb.setTables("cmshow_downloads_sdk");
                break;
            case DOWNLOAD_ITEM:
                qb.setTables("cmshow_downloads_sdk");
                qb.appendWhere("_id=");
                qb.appendWhere(String.valueOf(Long.parseLong(uri.getPathSegments().get(1))));
                break;
            default:
                // An unknown URI throws only when DownloadConfig.ENABLED is set. Otherwise it
                // falls through to the query with no table set, and any error from that query is
                // caught below, leaving ret null.
                if (DownloadConfig.ENABLED) {
                    Log.v("CMDownloadManager", "querying unknown URI: " + uri);
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                break;
        }

        try {
            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            Context context = getContext();
            // The notification URI lets the returned cursor observe the notifyChange calls that
            // insert, update and delete make.
            if (ret != null && context != null) {
                ret.setNotificationUri(context.getContentResolver(), uri);
            } else if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "query failed in downloads database");
            }
        } catch (Throwable e) {
            Log.w("CMDownloadManager", "query error : " + uri, e);
        }

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }

        int match = uriMatcher.match(uri);
        // Only the table URI accepts inserts; a row URI or an unknown URI yields null.
        if (match != DOWNLOAD) {
            Log.w("CMDownloadManager", "calling insert on an unknown/invalid URI: " + uri);
            return null;
        }

        ContentValues filteredValues;
        Context context = getContext();
        {   /* filter the unwanted column */
            // Only the columns listed here reach the database. Any other key the caller sets, such
            // as _data, current_bytes, etag or scanned, is dropped.
            filteredValues = new ContentValues();

            copyString("apkid", values, filteredValues);
            copyString("uri", values, filteredValues);
            copyString("entity", values, filteredValues);
            copyBoolean("no_integrity", values, filteredValues);
            copyString("hint", values, filteredValues);
            copyString("mimetype", values, filteredValues);
            copyString("extra", values, filteredValues);
            copyBoolean("only_wifi", values, filteredValues);

            Integer dest = values.getAsInteger("destination");
            if (dest != null) {
                filteredValues.put("destination", dest);
            }

            Integer vis = values.getAsInteger("visibility");
            // The default visibility depends on destination: destination 0 gives 1, and any other
            // or missing destination gives 2. For example, destination 3 with no visibility stores
            // 2.
            if (vis == null) {
                if (dest != null && dest == 0) {
                    filteredValues.put("visibility", 1);
                } else {
                    filteredValues.put("visibility", 2);
                }
            } else {
                filteredValues.put("visibility", vis);
            }
            copyInt("control", values, filteredValues);

            // set lastupdate to current time
            filteredValues.put("lastmod", Long.valueOf(System.currentTimeMillis()));
            // validate the notification package and class
            String pckg = values.getAsString("notificationpackage");
            String clazz = values.getAsString("notificationclass");
            // The notification target is kept only as a pair; if either part is null or empty,
            // both columns are left unset.
            if (!TextUtils.isEmpty(pckg) && !TextUtils.isEmpty(clazz)) {
                filteredValues.put("notificationpackage", pckg);
                filteredValues.put("notificationclass", clazz);
            }

            copyString("notificationextras", values, filteredValues);
            copyString("cookiedata", values, filteredValues);
            copyString("useragent", values, filteredValues);
            copyString("referer", values, filteredValues);
            copyInt("otheruid", values, filteredValues);

            filteredValues.put("uid", Integer.valueOf(Binder.getCallingUid()));
            copyInt("uid", values, filteredValues);

            copyString("title", values, filteredValues);
            copyString("description", values, filteredValues);


            // Every new row starts at status 190 whatever the caller passed, and both
            // DownloadRecord.isReadyToStart and isReadyToRetry accept 190.
            int status = 190;
            filteredValues.put("status", status);

            // Copied even when the key is absent, in which case the column is stored as NULL.
            filteredValues.put("total_bytes",
                    values.getAsLong("total_bytes"));
        }

        // Without a Context neither the service nor the change notification can be reached, so the
        // insert is skipped entirely and null is returned.
        if (context == null) {
            return null;
        }
        // DownloadService is started here, before the row exists, and again below once the row is
        // written.
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);

        long rowId;
        try {
            // db.insert returns -1 on failure; exceptions are mapped to the same value so that one
            // check below covers both cases.
            rowId = db.insert("cmshow_downloads_sdk", null, filteredValues);
        } catch (Exception e) {
            if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "insert error :" + e);
            }
            rowId = -1;
        }

        Uri ret = null;
        if (rowId != -1) {
            context.startService(new Intent(context, DownloadService.class));
            // The returned URI names the new row: rowId 42 gives contentUri/42, which matches the
            // download/# pattern.
            ret = Uri.parse(DownloadContract.contentUri + "/" + rowId);
            context.getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            if (DownloadConfig.ENABLED) {
                Log.w("CMDownloadManager", " db null ");
            }
            return 0;
        }

        int count = 0;
        int match = uriMatcher.match(uri);
        switch (match) {
            case DOWNLOAD:
            case DOWNLOAD_ITEM: {
                String finalWhere = "";
                // The caller's clause is wrapped in parentheses so its OR terms cannot escape the
                // _id condition. For example, where "status=200" on download/42 becomes "(
                // status=200 ) AND ( _id = 42 ) ". An empty where on the table URI leaves
                // finalWhere empty, which deletes every row.
                if (!TextUtils.isEmpty(where)) {
                    if (match == DOWNLOAD) {
                        finalWhere = "( " + where + " )";
                    } else {
                        finalWhere = "( " + where + " ) AND";
                    }
                }
                if (match == DOWNLOAD_ITEM) {
                    finalWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                }

                try {
                    int deleted = db.delete("cmshow_downloads_sdk", finalWhere, whereArgs);
                    // Observers are notified after any delete that didn't throw, even when zero
                    // rows matched.
                    Context context = getContext();
                    if (context != null) {
                        context.getContentResolver().notifyChange(uri, null);
                    }
                    count = deleted;
                } catch (Exception e) {
                    // Errors are swallowed and reported as zero rows deleted.
                    if (DownloadConfig.ENABLED) {
                        Log.w("CMDownloadManager", " delete error : " + e);
                    }
                }
                break;
            }
            default: {
                // An unknown URI deletes nothing and returns 0, whereas update throws for it.
                if (DownloadConfig.ENABLED) {
                    Log.w("CMDownloadManager", "deleting unknown/invalid URI: " + uri);
                }
                break;
            }
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            if (DownloadConfig.ENABLED) {
                Log.w("CMDownloadManager", " db null ");
            }
            return 0;
        }

        int count = 0;
        boolean startService = false;

        // Any control value marks the update as one the service must react to, so the service is
        // started after the write.
        if (values.getAsInteger("control") != null) {
            values.put("control", values.getAsInteger("control"));
            startService = true;
        }

        int match = uriMatcher.match(uri);
        switch (match) {
            case DOWNLOAD:
            case DOWNLOAD_ITEM: {
                String finalWhere = "";
                // The clause is combined the same way as in delete, so a caller's OR terms stay
                // inside their parentheses.
                if (!TextUtils.isEmpty(where)) {
                    if (match == DOWNLOAD) {
                        finalWhere = "( " + where + " )";
                    } else {
                        finalWhere = "( " + where + " ) AND ";
                    }
                }
                if (match == DOWNLOAD_ITEM) {
                    finalWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                }

                // An empty ContentValues skips the database, since SQLiteDatabase.update rejects
                // empty values, but observers are still notified below.
                if (values.size() > 0) {
                    try {
                        count = db.update("cmshow_downloads_sdk", values, finalWhere, whereArgs);
                    } catch (Exception e) {
                        // On an error, count stays 0.
                        if (DownloadConfig.ENABLED) {
                            Log.w("CMDownloadManager", " uodate error : " + e);
                        }
                    }
                }

                Context context = getContext();
                // Observers are notified whatever the outcome, including when the write failed or
                // matched nothing.
                if (context != null) {
                    context.getContentResolver().notifyChange(uri, null);
                }
                if (startService) {
                    if (context != null) {
                        Intent intent = new Intent(context, DownloadService.class);
                        context.startService(intent);
                    }
                }
                break;
            }
            default:
                // Unlike delete, an unmatched URI throws here regardless of
                // DownloadConfig.ENABLED.
                Log.d("CMDownloadManager", "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }

        return count;
    }

    /**
     * getWritableDatabase creates or upgrades the schema through DatabaseHelper on first use. This
     * returns null when the helper is missing, or when opening fails and logDbError doesn't throw;
     * callers treat null as nothing to do.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            if (dbHelper != null) {
                db = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            logDbError(e);
        }
        return db;
    }

    private void logDbError(Exception e) {
        // With DownloadConfig.ENABLED the failure propagates out of the provider call as a
        // RuntimeException; otherwise it is only printed, and the caller gets a null database.
        if (DownloadConfig.ENABLED) {
            throw new RuntimeException(e);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Schema version 1. Raising the version triggers onUpgrade, which drops and recreates the
     * table and discards every stored download.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context) {
            super(context, "cmshow_downloads_sdk.db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "populating new database");
            }
            createTable(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldV, final int newV) {
            if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "downloads.db onUpgrade");
            }

            dropTable(db);
            createTable(db);

            DLogger.info("GMDLDMGR", "enter DatabaseHelper.onUpgrade");
        }
    }

    /**
     * The copy helpers skip keys that are absent or null, and for int and boolean also values that
     * can't be read as that type, so those columns stay unset in the insert.
     */
    private static final void copyInt(String column, ContentValues from, ContentValues to) {
        Integer val = from.getAsInteger(column);
        if (val != null) {
            to.put(column, val);
        }
    }

    private static final void copyBoolean(String column, ContentValues from, ContentValues to) {
        Boolean val = from.getAsBoolean(column);
        if (val != null) {
            to.put(column, val);
        }
    }

    private static final void copyString(String column, ContentValues from, ContentValues to) {
        String val = from.getAsString(column);
        if (val != null) {
            to.put(column, val);
        }
    }
}
