package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.CleanCloudConfig;

import java.io.File;

/**
 * The shipped read-only data of the most asked folders and packages, opened where the data
 * update put it. Without that file there is none (acquire gives null).
 */
public class CleanCloudReadOnlyHighFreqDB extends CleanCloudDbBase {

    /** where the file is */
    public interface DbInfo {
        String getPath();
    }

    private final DbInfo info;

    public CleanCloudReadOnlyHighFreqDB(Context context, CleanCloudConfig config, DbInfo info) {
        this.info = info;
    }

    @Override
    protected SQLiteDatabase openDatabase() {
        String path = info == null ? null : info.getPath();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
