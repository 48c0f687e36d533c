package com.special.news;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

import com.special.news.channel.DbBackgroundThread;
import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.NewsServer;

/**
 * The news singletons keep the context (database, preferences, request queues, the pooled web view)
 * of the test that first used them; tests in one sandbox start from a fresh app, so these are dropped
 * before each test.
 */
final class NewsTestState {

    private NewsTestState() {
    }

    /**
     * A fresh news start (MainEntry's NewsManager.init) under MMKV in this test's files folder, against
     * the news server stand-in serving news/news.json.
     */
    static NewsServer start() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        NewsServer server = NewsServer.serve("news/news.json");
        NewsManager.getInstance().init();
        return server;
    }

    static void reset() throws Exception {
        // a store an earlier test's load posted ends in that test's database, not in this one's
        CountDownLatch stored = new CountDownLatch(1);
        DbBackgroundThread.post(stored::countDown);
        stored.await(10, TimeUnit.SECONDS);
        SQLiteOpenHelper db = (SQLiteOpenHelper) get("com.special.news.storage.NewsDatabaseHelper", "instance");
        if (db != null) {
            db.close();
        }
        clear("com.special.news.storage.NewsDatabaseHelper", "instance");
        clear("com.special.news.storage.NewsReadStore", "instance");
        clear("com.special.news.storage.NewsRepository", "instance");
        clear("com.cm.content.onews.icon.PrefsStore", "instance");
        clear("com.cm.content.onews.bitmapcache.BitmapCacheManager", "instance");
        clear("com.cm.content.onews.report.NewsRequestSender", "instance");
        clear("com.cm.content.onews.detail.webpool.DetailWebviewPool", "instance");
        clear("com.cm.content.onews.detail.webpool.DetailWebviewPool", "webView");
        clear("com.cm.content.onews.fragment.NewsDetailFragment", "webView");
        // screens of earlier tests that were never destroyed stop hearing the news events
        Object events = get("com.special.news.event.EventManager", "instance");
        if (events != null) {
            ((java.util.Collection<?>) field("com.special.news.event.EventManager", "listeners").get(events)).clear();
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void clear(String className, String name) throws Exception {
        field(className, name).set(null, null);
    }
}
