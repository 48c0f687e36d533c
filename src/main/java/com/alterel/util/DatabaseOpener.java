package com.alterel.util;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseOpener {
    /**
     * Opens an existing database file for reading.
     */
    public static SQLiteDatabase openDatabase(String path) {
        return SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
