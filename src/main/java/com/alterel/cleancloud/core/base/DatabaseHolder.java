/*
 * Wraps one SQLiteDatabase, which may be null; isOpen and close both accept null or an already
 * closed database, so close can be called more than once.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open database a provider hands out.
 */
public class DatabaseHolder {
    private final SQLiteDatabase database;

    public DatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
