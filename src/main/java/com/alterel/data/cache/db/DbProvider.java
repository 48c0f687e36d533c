package com.alterel.data.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.util.DatabaseHelper;

import java.io.File;

/**
 * One of the clean engine's cache databases: made with its schema the first time it is asked
 * for, then handed out for reading.
 */
public abstract class DbProvider {
    private final String fileName;

    protected DbProvider(String fileName) {
        this.fileName = fileName;
    }

    /** creates the tables (and their first rows) of a new database */
    protected abstract void onCreate(SQLiteDatabase db);

    public synchronized File getFile() {
        Context context = MoSecurityApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File file = context.getDatabasePath(fileName);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                onCreate(db);
            } finally {
                db.close();
            }
        }
        return file;
    }

    /**
     * An open database, or null when it cannot be had.
     */
    public DatabaseHelper acquireDb() {
        File file = getFile();
        if (file == null) {
            return null;
        }
        DatabaseHelper helper = new DatabaseHelper();
        return helper.open(file.getAbsolutePath()) == 0 ? helper : null;
    }

    public void releaseDb(DatabaseHelper db) {
        if (db != null) {
            db.close();
        }
    }
}
