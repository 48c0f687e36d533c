/*
 * Marks a news item as read by writing directly to the shared onews database instead of going
 * through the content resolver. markRead opens the writable database from NewsDatabaseHelper and
 * has NewsItem create the scenario's table. It then sets isread to 1 on rows whose contentid
 * matches.
 */
package com.special.news.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.special.news.config.NewsSdk;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class NewsReadStore {

    private static volatile NewsReadStore instance;
    NewsDatabaseHelper dbHelper = null;

    private NewsReadStore() {
        dbHelper = NewsDatabaseHelper.getInstance(NewsSdk.INSTAMCE.getContext());
    }

    /**
     * Returns null when the helper cannot open the database; markRead then does nothing.
     */
    protected SQLiteDatabase getDatabase() {
        try {
            return dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Double-checked locking on the volatile field builds only one store, even under concurrent
     * first calls.
     */
    public static NewsReadStore getInstance() {
        if (instance == null) {
            synchronized (NewsReadStore.class) {
                if (instance == null) {
                    instance = new NewsReadStore();
                }
            }
        }
        return instance;
    }

    public void markRead(ONewsScenario scenario, String cid) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return;
        }
        ensureTable(db, scenario);
        ContentValues cv = new ContentValues();
        cv.put("isread", 1);
        try {
            // Update errors are printed and dropped; when no row matches the content id, nothing
            // changes.
            db.update(NewsItem.tableNameFor(scenario), cv,
                    "contentid=?",
                    new String[]{cid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ensureTable(SQLiteDatabase db, ONewsScenario scenario) {
        if (db == null) {
            return;
        }
        NewsItem.createTable(db, scenario);
    }
}
