/*
 * Keeps one SQLiteOpenHelper per database name, all bound to the context set by initialize, and
 * hands out writable databases wrapped in DatabaseHolder. initialize must run before getDatabase.
 * Calling it with a different application context closes and drops every cached helper. Each
 * database has one table, cachequery, keyed by pkgkey.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterel.cleancloud.core.base.DatabaseHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the cache query databases by name in the app's database folder; each holds the answers
 * by package key (cachequery: pkgkey, time, result).
 */
final class KCacheQueryDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Shared by all helpers and guarded by the class lock, like sHelpers.
     */
    private static Context sContext;
    private static final Map<String, KCacheQueryDbOpenHelper> sHelpers = new HashMap<String, KCacheQueryDbOpenHelper>();

    private KCacheQueryDbOpenHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    static synchronized void initialize(Context context) {
        // Prefers the application context, so the static field does not hold a short-lived
        // context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) {
            for (KCacheQueryDbOpenHelper helper : sHelpers.values()) {
                helper.close();
            }
            sHelpers.clear();
            sContext = app;
        }
    }

    /** null before initialize or when the file cannot be opened */
    static synchronized DatabaseHolder getDatabase(String name) {
        if (sContext == null || name == null) {
            return null;
        }
        KCacheQueryDbOpenHelper helper = sHelpers.get(name);
        if (helper == null) {
            helper = new KCacheQueryDbOpenHelper(sContext, name);
            sHelpers.put(name, helper);
        }
        // Any failure to open or create the file is swallowed and gives null, so callers must
        // check for null.
        try {
            return new DatabaseHolder(helper.getWritableDatabase());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cachequery (pkgkey TEXT PRIMARY KEY, time INTEGER, result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version is 1, and CREATE TABLE IF NOT EXISTS keeps existing rows; an upgrade only
        // makes sure the table exists.
        onCreate(db);
    }
}
