/*
 * Supplies the cache-query database and its paths. The constructor initializes
 * KCacheQueryDbOpenHelper with the context, and openDatabase then fetches the database registered
 * under dbName from that helper. The path methods build either a location under the config's root
 * directory or the app-private database file from the context.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.BaseDatabaseProvider;
import com.alterel.cleancloud.core.base.DatabaseHolder;

import java.io.File;

public class CacheDatabaseProvider extends BaseDatabaseProvider {
    String dbName;
    Context context;
    CleanCloudConfig config;

    public CacheDatabaseProvider(Context context, CleanCloudConfig config, String dbName) {
        this.dbName = dbName;
        this.context = context;
        this.config = config;
        KCacheQueryDbOpenHelper.initialize(context);
    }

    @Override
    public DatabaseHolder openDatabase(String path) {
        // The path argument is ignored and the database is chosen only by dbName, which relies on
        // the helper initialization done in the constructor.
        return KCacheQueryDbOpenHelper.getDatabase(this.dbName);
    }

    @Override
    public String getPath() {
        return getCachePath();
    }

    @Override
    public String getCachePath() {
        return buildCachePath(this.config);
    }

    @Override
    public String getDbName() {
        return this.dbName;
    }

    @Override
    public String getDatabaseFilePath() {
        File file = this.context.getDatabasePath(this.dbName);
        return (file != null) ? file.getAbsolutePath() : null;
    }

    CleanCloudConfig getConfig() {
        return this.config;
    }

    /**
     * Joins root, cm_cleancloud, desc and dbName, so root /sdcard/app with dbName cache.db gives
     * /sdcard/app/cm_cleancloud/desc/cache.db. A null config gives null, and a null or empty root
     * is returned unchanged.
     */
    private String buildCachePath(CleanCloudConfig config) {
        String dbPath = null;
        if (config != null) {
            dbPath = config.getRootDir();
            if (!TextUtils.isEmpty(dbPath)) {
                dbPath = dbPath + File.separator + "cm_cleancloud" + File.separator + "desc" + File.separator + dbName;
            }
        }
        return dbPath;
    }
}
