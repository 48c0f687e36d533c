/*
 * Owns the SQLite file onews.db at schema version 30, holding one news table per default scenario
 * plus the response-header table. onCreate builds those tables, and onUpgrade drops them and
 * rebuilds them through onCreate. getWritableDatabase also builds the scenario tables on the first
 * open counted by openCount. getInstance hands out one shared helper.
 */
package com.special.news.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cm.content.onews.logging.Logger2;
import com.special.news.config.NewsSdk;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;

import java.util.List;

public class NewsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "onews" + ".db";
    private static final int DATABASE_VERSION = 30;

    private static NewsDatabaseHelper instance;

    public static synchronized NewsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NewsDatabaseHelper(context);
        }
        return instance;
    }

    public NewsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Counts opens of the database; both onCreate and each successful getWritableDatabase call add
     * one to it.
     */
    volatile int openCount = 0;


    @Override
    public void onCreate(SQLiteDatabase db) {
        openCount++;
        createScenarioTables(db);
        ResponseHeader.createTable(db);
    }

    /**
     * The scenario list comes from NewsSdk, and NewsItem.createTable is called for each entry; a
     * null list creates nothing.
     */
    public void createScenarioTables(SQLiteDatabase db) {
        List<ONewsScenario> scenarios = NewsSdk.INSTAMCE.getDefaultScenarios();
        if (scenarios != null) {
            for (ONewsScenario scenario : scenarios) {
                NewsItem.createTable(db, scenario);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        NewsItem.dropNewsTables(db, oldVersion, newVersion);
        ResponseHeader.dropTable(db, oldVersion, newVersion);

        onCreate(db);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            openCount++;
            // For a new file, onCreate runs inside super.getWritableDatabase and raises openCount
            // to 1 first, so this line makes it 2 and the tables are not built a second time. For
            // an existing file, the first call reaches 1 and builds them here.
            if (openCount == 1) {
                createScenarioTables(db);
            }

            if (Logger2.debugEnabled) {
                Logger2.logStorage("* OPEN ONEWS DB : " + openCount);
            }

            return db;
        } catch (Exception ex) {
            Logger2.logStackTrace(ex.getStackTrace());
            return null;
        }
    }
}
