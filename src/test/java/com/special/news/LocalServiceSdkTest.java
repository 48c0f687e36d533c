/*
 * setUp starts the stub news server, loads the first page of the default channel through
 * NewsManager, and waits until the page has arrived and n001 is stored unread. Each test calls a
 * static LocalServiceSdk sender, which starts the service with an intent. runStartedService takes
 * that intent from the shadow application and runs the service's onStartCommand, because
 * Robolectric only records started services. The effect is then polled with NewsTabTest.waitFor:
 * the isread column through the scenario's content uri, the report forms the server received, or
 * the mode flag on ContentManager.
 */
package com.special.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.service.LocalServiceSdk;
import com.special.base.application.BaseApplication;
import com.special.news.base.BaseRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.callback.ResultListener;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.NewsServer;
import stubs.StubHosts;

/**
 * The news service (LocalServiceSdk) as the article screens start it: read marks go to the news
 * database, the read percent goes to the news server's report endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LocalServiceSdkTest {

    /**
     * setUp's load and the isread query both use this scenario, so they refer to the same
     * channel's rows.
     */
    private final ONewsScenario scenario = ONewsScenario.createDefault((byte) 0);
    private Application app;
    private NewsServer server;
    /**
     * A one-element array lets the anonymous listener store the page while the field itself stays
     * final.
     */
    private final List<?>[] page = new List<?>[1];

    @Before
    public void setUp() throws Exception {
        server = NewsTestState.start();
        app = RuntimeEnvironment.getApplication();
        // the first page of the channel, loaded and cached as the feed does
        NewsManager.getInstance().loadFirstPage(new ResultListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onResult(BaseRequest request, ResultBase result, LoadResult loadResult) {
                // Only the LoadResult is kept; results of other types leave page[0] as it was.
                if (result instanceof LoadResult) {
                    page[0] = result.getItems();
                }
            }

            @Override
            public void onComplete(ResultMerger merger) {
            }
        }, 20, scenario);
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page's rows are stored apart from the callback, so this also waits until
                // n001 can be read back as unread.
                return page[0] != null && isRead("n001") == 0;
            }
        });
    }

    @After
    public void tearDown() {
        StubHosts.remove(NewsServer.HOST);
    }

    private int isRead(String contentId) {
        Cursor cursor = app.getContentResolver().query(scenario.buildScenarioUri(app), null,
                "contentid=?", new String[]{contentId}, null);
        try {
            // -1 tells a missing row apart from one that is stored but unread (0).
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow("isread"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Runs the service intent the app started, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Flags 0 and start id 1 are the values the system would pass for a first start.
        Robolectric.buildService(LocalServiceSdk.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aReadMarkIsStoredForTheItem() throws Exception {
        LocalServiceSdk.sendNewsRead(app, "n001", scenario);
        runStartedService();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isRead("n001") == 1;
            }
        });
        // n002 stays unread, so the mark applies only to the item named.
        assertEquals(0, isRead("n002"));
    }

    @Test
    public void theReadPercentIsReportedToTheServer() throws Exception {
        // The first item of the page is n001, as the contentid checked below shows.
        NewsItem item = (NewsItem) page[0].get(0);
        LocalServiceSdk.sendDetailPercent(app, item, scenario, 50, 80, "", 0, 12, null, null);
        runStartedService();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getReports().isEmpty();
            }
        });
        Map<String, String> form = server.getReports().get(0);
        assertEquals("android", form.get("pf"));
        JSONObject event = new JSONArray(form.get("data")).getJSONObject(0);
        assertEquals("5", event.getString("act"));
        assertEquals("n001", event.getString("contentid"));
        // Only checks that 80 appears somewhere in the event, not which field holds it.
        assertTrue(event.toString(), event.toString().contains("80"));
    }

    @Test
    public void theModeChangeSwitchesTheNightModeTheArticlePagesRead() throws Exception {
        LocalServiceSdk.sendModeChanged(true);
        // Each sender call starts its own service intent, so each one is run before its effect is
        // awaited.
        runStartedService();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContentManager.INSTANCE.isDefineMode();
            }
        });

        LocalServiceSdk.sendModeChanged(false);
        runStartedService();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ContentManager.INSTANCE.isDefineMode();
            }
        });
    }
}
