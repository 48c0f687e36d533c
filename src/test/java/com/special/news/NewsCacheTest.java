/*
 * Each test starts the stub news server; firstPage runs NewsManager.loadFirstPage, collects every
 * result passed to onResult and waits for onComplete through NewsTabTest.waitFor. pageRequests
 * counts the first-page fetches the server saw, which shows whether a second load went to the
 * network or stayed in the cache. The last test writes rows straight into the provider through the
 * scenario's after and before uris and reads them back through NewsRepository.
 */
package com.special.news;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.special.base.application.BaseApplication;
import com.special.news.base.BaseRequest;
import com.special.news.base.CacheResult;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.callback.ResultListener;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.storage.NewsRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.NewsServer;
import stubs.StubHosts;

/**
 * The news cache: the provider keeps each channel's pages in order, and a first page is fetched
 * again only once the server's cache life has run out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NewsCacheTest {

    private final ONewsScenario scenario = ONewsScenario.createDefault((byte) 0);
    private Application app;
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsTestState.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubHosts.remove(NewsServer.HOST);
    }

    /** Loads the first page as the feed does and returns what the cache and the server gave. */
    private List<ResultBase> firstPage() throws Exception {
        final List<ResultBase> results = new ArrayList<>();
        // A one-element array lets the listener set the flag the waiting callable reads.
        final boolean[] done = new boolean[1];
        NewsManager.getInstance().loadFirstPage(new ResultListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onResult(BaseRequest request, ResultBase result, LoadResult loadResult) {
                results.add(result);
            }

            @Override
            public void onComplete(ResultMerger merger) {
                done[0] = true;
            }
        }, 20, scenario);
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // In load order: here the cache result, if any, comes first and the network one second.
        return results;
    }

    private int pageRequests() {
        int n = 0;
        for (String request : server.getRequests()) {
            // Only first-page fetches (act=1) are counted, so other requests to the same path
            // leave the count alone.
            if (request.startsWith("/news/fresh?") && request.contains("act=1")) {
                n++;
            }
        }
        return n;
    }

    private void waitForStoredRows(final int rows) throws Exception {
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is stored apart from the load callback, so this polls until the
                // provider holds the expected number of rows.
                return NewsRepository.getInstance().queryNewsAfter(scenario, Integer.MIN_VALUE, -1).size() == rows;
            }
        });
    }

    @Test
    public void withinItsCacheLifeTheFirstPageComesFromTheProvider() throws Exception {
        // On a first load, index 1 holds the page the server returned, 10 items.
        assertEquals(10, firstPage().get(1).getItems().size());
        waitForStoredRows(10);

        List<ResultBase> again = firstPage();
        // The second load gets its 10 items from the cache, its load result has status 4 instead
        // of 1, and the server counted only one page request.
        assertEquals(10, ((CacheResult) again.get(0)).getItems().size());
        assertEquals(4, ((LoadResult) again.get(1)).status);
        assertEquals(1, pageRequests());
    }

    @Test
    public void afterItsCacheLifeTheFirstPageIsFetchedAgain() throws Exception {
        // A cache life of 0 makes the stored page stale at once; the 5 ms sleep makes sure time
        // has passed since it was stored.
        server.setTtl(0);
        firstPage();
        waitForStoredRows(10);
        Thread.sleep(5);

        List<ResultBase> again = firstPage();
        // Status 1 and a second request show the page was fetched again.
        assertEquals(1, ((LoadResult) again.get(1)).status);
        assertEquals(2, pageRequests());
    }

    private ContentValues[] rows(String... ids) {
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            NewsItem item = new NewsItem();
            item.setContentId(ids[i]);
            item.setTitle("title " + ids[i]);
            // Each row gets a title from its id so the lookup by id can be checked by title.
            values[i] = item.toContentValues();
        }
        return values;
    }

    @Test
    public void theProviderKeepsPagesInFeedOrder() {
        // a channel of its own: the first channel's rows, which the feed tests store, stay out of
        // the order asserted here
        ONewsScenario scenario = ONewsScenario.createDefault((byte) 9);
        // a page loaded later goes after the stored ones, a newer one before them
        app.getContentResolver().bulkInsert(scenario.buildAfterUri(app), rows("b1", "b2"));
        app.getContentResolver().bulkInsert(scenario.buildAfterUri(app), rows("c1"));
        // Rows sent to the before uri go ahead of the stored ones, so a1 and a2 end up first.
        app.getContentResolver().bulkInsert(scenario.buildBeforeUri(app), rows("a1", "a2"));

        List<String> ids = new ArrayList<>();
        for (NewsItem item : NewsRepository.getInstance().queryNewsAfter(scenario, Integer.MIN_VALUE, -1)) {
            ids.add(item.getContentId());
        }
        assertEquals("[a1, a2, b1, b2, c1]", ids.toString());
        // the query's limit travels in the uri
        assertEquals(2, NewsRepository.getInstance().queryNewsAfter(scenario, Integer.MIN_VALUE, 2).size());
        assertEquals("title b2", NewsRepository.getInstance().queryNewsById(scenario, "b2").get(0).getTitle());
    }
}
