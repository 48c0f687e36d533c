/*
 * A single shared instance names the cm_syscache.db file; when the DbProvider base first creates
 * that file, it calls onCreate, which makes the empty syscache table keyed by package name.
 */
package com.alterel.data.cache.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * What the system-cache scan tells about particular packages' caches (description, alert, type).
 */
public class SysCacheDbProvider extends DbProvider {
    private static final SysCacheDbProvider INSTANCE = new SysCacheDbProvider();

    private SysCacheDbProvider() {
        super("cm_syscache.db");
    }

    public static DbProvider getProvider() {
        return INSTANCE;
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE syscache (pkgname TEXT PRIMARY KEY, desc TEXT, alertinfo TEXT, srsid INTEGER, type INTEGER)");
    }
}
