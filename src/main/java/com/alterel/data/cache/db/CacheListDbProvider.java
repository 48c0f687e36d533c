package com.alterel.data.cache.db;

import android.database.sqlite.SQLiteDatabase;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.util.HashUtil;

/**
 * The cache white list: packages (by md5 of the name) whose cache the system-cache scan leaves
 * out. This app's own cache is listed from the start.
 */
public class CacheListDbProvider extends DbProvider {
    private static final CacheListDbProvider INSTANCE = new CacheListDbProvider();

    private CacheListDbProvider() {
        super("cm_cachelist.db");
    }

    public static DbProvider getProvider() {
        return INSTANCE;
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cachew (pkgname TEXT PRIMARY KEY)");
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        if (app != null) {
            db.execSQL("INSERT INTO cachew (pkgname) VALUES (?)",
                    new Object[]{HashUtil.getHash(app.getPackageName())});
        }
    }
}
