package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

import com.alterel.util.ErrorReporter;

/**
 * A database opened on first use and shared by its readers: acquire() hands out the open
 * database with a reference the reader releases; unload() closes it once no reader holds it
 * (at once when none does, else at the last release).
 */
public abstract class CleanCloudDbBase {

    /** the database and the reference that keeps it open */
    public static class DbHolder {
        public final SQLiteDatabase db;
        public final Ref ref;

        DbHolder(SQLiteDatabase db, Ref ref) {
            this.db = db;
            this.ref = ref;
        }
    }

    /** one reader's hold on the database */
    public final class Ref {
        private boolean released;

        public void release() {
            synchronized (CleanCloudDbBase.this) {
                if (released) {
                    return;
                }
                released = true;
                refs--;
                if (refs <= 0 && closePending) {
                    closeNow();
                }
            }
        }
    }

    private SQLiteDatabase database;
    private int refs;
    private boolean closePending;

    /** opens the database, or null when it is not there or cannot be opened */
    protected abstract SQLiteDatabase openDatabase();

    public synchronized DbHolder acquire() {
        if (database == null || !database.isOpen()) {
            try {
                database = openDatabase();
            } catch (Exception e) {
                ErrorReporter.report(e);
                database = null;
            }
            if (database == null) {
                return null;
            }
        }
        closePending = false;
        refs++;
        return new DbHolder(database, new Ref());
    }

    public synchronized void unload() {
        if (refs > 0) {
            closePending = true;
            return;
        }
        closeNow();
    }

    private void closeNow() {
        closePending = false;
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            database = null;
        }
    }
}
