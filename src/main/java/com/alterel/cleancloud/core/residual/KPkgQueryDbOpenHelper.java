/*
 * Keeps one SQLiteOpenHelper per database file name, bound to the application context given to
 * init, and opens the databases writable on demand. init must come before open. A different
 * application context closes and forgets every cached helper. Each database gets the same three
 * tables, dirquery, pkgquery and langquery, with indexes on dirquery.dir and pkgquery.pkg.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the residual caches (residual_dircache.db, residual_pkgcache.db) in the app's database
 * folder, creating their tables: dirquery (a folder's answer, keyed by dir), pkgquery (a
 * package's answer, keyed by pkg) and langquery (a folder's words per language).
 */
final class KPkgQueryDbOpenHelper extends SQLiteOpenHelper {
    static final int VERSION = 1;

    private static Context sContext;
    private static final Map<String, KPkgQueryDbOpenHelper> sHelpers = new HashMap<String, KPkgQueryDbOpenHelper>();

    private KPkgQueryDbOpenHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    static synchronized void init(Context context) {
        // Prefers the application context, so the static field does not hold a short-lived
        // context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) {
            for (KPkgQueryDbOpenHelper helper : sHelpers.values()) {
                helper.close();
            }
            sHelpers.clear();
            sContext = app;
        }
    }

    /**
     * Returns null only before init; unlike the cache query helper, a failure to open or create
     * the file is thrown to the caller.
     */
    static synchronized SQLiteDatabase open(String name) {
        if (sContext == null) {
            return null;
        }
        KPkgQueryDbOpenHelper helper = sHelpers.get(name);
        if (helper == null) {
            helper = new KPkgQueryDbOpenHelper(sContext, name);
            sHelpers.put(name, helper);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS dirquery (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " dirid INTEGER, queryresult INTEGER, cleantype INTEGER, time INTEGER,"
                + " dirs TEXT, pkgs TEXT, repkgs TEXT, dir TEXT, contenttype INTEGER, cmtype INTEGER)");
        // dir and pkg are plain text columns, neither keys nor unique, so these indexes are what
        // serve lookups by them.
        db.execSQL("CREATE INDEX IF NOT EXISTS dirquery_dir ON dirquery(dir)");
        db.execSQL("CREATE TABLE IF NOT EXISTS pkgquery (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkgid INTEGER, time INTEGER, dirs TEXT, pkg TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS pkgquery_pkg ON pkgquery(pkg)");
        // desc is quoted because DESC is an SQL keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS langquery (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " dirid INTEGER, lang TEXT, name TEXT, alert TEXT, \"desc\" TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses IF NOT EXISTS, so running onCreate again on upgrade adds any
        // missing tables and indexes and keeps existing data.
        onCreate(db);
    }
}
