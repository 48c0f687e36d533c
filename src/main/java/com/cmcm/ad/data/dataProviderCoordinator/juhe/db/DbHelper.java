/*
 * Opens the SQLite file ad_sdk.db at schema version 1 and creates the posinfo table through
 * AdDataItem. An upgrade drops posinfo and recreates it, so its rows are lost.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "ad_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AdDataItem.createTable(db, "posinfo");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AdDataItem.dropTable(db, "posinfo");
        onCreate(db);
    }
}
