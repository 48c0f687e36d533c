/*
 * Lazily creates one process-wide holder for a DbHelper using double-checked locking; the volatile
 * instance field makes the published object visible to other threads. Only the context from the
 * first call is used.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.db;

import android.content.Context;

public class DbManager {
    private volatile static DbManager instance;
    private DbHelper dbHelper;

    private DbManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static DbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager(context);
                }
            }
        }
        return instance;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }
}
