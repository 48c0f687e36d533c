/*
 * Names one residual cache database and opens it by that file name through KPkgQueryDbOpenHelper;
 * acquiring and releasing it are inherited from CleanCloudDbBase.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.CleanCloudDbBase;

/**
 * One of the residual caches, by file name.
 */
class ResidualDbHelper extends CleanCloudDbBase {
    private final String dbName;

    ResidualDbHelper(Context context, CleanCloudConfig config, String dbName) {
        this.dbName = dbName;
    }

    String getDbName() {
        return dbName;
    }

    @Override
    protected SQLiteDatabase openDatabase() {
        return KPkgQueryDbOpenHelper.open(dbName);
    }
}
