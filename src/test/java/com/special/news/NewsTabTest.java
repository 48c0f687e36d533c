/*
 * Drives the news tab end to end under Robolectric. Each test starts a fresh news setup that
 * serves news/news.json and waits until the background channel list reaches PrefsStore. It then
 * fetches the news fragment through its ARouter route and attaches it to a bare FragmentActivity.
 * Assertions read the tab strip's views, the ListView adapter's rows, the ViewPager adapter's
 * cached per-channel fragments, each page's view-animator child and the news provider's row count.
 * Asynchronous work such as loads, refreshes and provider writes is observed through waitFor,
 * which advances the main looper between checks.
 */
package com.special.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.pulltorefresh.NewsListView;
import com.cm.content.onews.ui.indicator.PagerSlidingTabStrip;
import com.cm.content.onews.ui.item.AdNewsItem;
import com.cm.content.onews.ui.item.NewsItemBase;
import com.cm.content.onews.ui.item.BigIconNewsItem;
import com.cm.content.onews.ui.item.RightIconItem;
import com.cm.content.onews.ui.item.ThreeIconItem;
import com.cm.content.onews.ui.NewsViewPager;
import com.cm.content.onews.ui.ScenarioPagerAdapter;
import com.special.news.widget.CmViewAnimator;
import com.special.base.application.BaseApplication;
import com.special.common.interfaces.news.INewsService;
import com.special.news.model.ONewsScenario;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.CloudConfigServer;
import stubs.NewsServer;
import stubs.StubHosts;

/**
 * The news tab as the home screen hosts it: the page from the news service, fed by the news server
 * stand-in after NewsManager.init (MainEntry's news start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NewsTabTest {

    /**
     * Started fresh in setUp; tests switch it down and up and inspect the requests it received.
     */
    private NewsServer server;
    /**
     * Set when a test attaches the tab; storedRows queries through its content resolver.
     */
    private FragmentActivity activity;
    /**
     * The tab fragment's view, set only by openFeed; the later tests look their pager and
     * indicator up inside it.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        // The singletons are reset and init is started first, so the channel-list fetch awaited
        // next belongs to this test's app.
        server = NewsTestState.start();
        awaitChannelList();
    }

    @After
    public void tearDown() {
        // Drops the news host registered for this test; the cloud config test removes its own host
        // in a finally block instead.
        StubHosts.remove(NewsServer.HOST);
    }

    /** init fetches the server's channel list in the background: waits until it is stored. */
    static void awaitChannelList() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty stored server scenario means init's background fetch has not written
                // the channel list yet.
                return !PrefsStore.getInstance(RuntimeEnvironment.getApplication()).getServerScenario().isEmpty();
            }
        });
    }

    /**
     * Polls for up to 15 seconds of wall-clock time. Each round idles the main looper for 50 ms so
     * posted UI and handler work runs, checks the condition, then sleeps 20 ms so background
     * threads can progress. An exception from the condition propagates at once, and a timeout
     * throws AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // A real sleep, because idling the main looper does not move work on other threads
            // forward.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The news page the home screen shows: the news service found through its route, as WifiHomeActivity does. */
    static Fragment newsTab() {
        // ARouter is initialised with the application before build(...).navigation() resolves the
        // news service route.
        ARouter.init(RuntimeEnvironment.getApplication());
        INewsService service = (INewsService) ARouter.getInstance().build("/news/NewsServiceImpl").navigation();
        return service.getNewsFragment();
    }

    /** Opens the tab page and waits for the first channel's list to fill. */
    private ListView openFeed() throws Exception {
        Fragment tab = newsTab();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so tab.getView() on the next line already
        // has the created view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        root = tab.getView();
        // A one-element array lets the anonymous Callable hand the found ListView back to the
        // caller.
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NewsListView feed = (NewsListView) root.findViewById(R.id.news_list);
                // The list view does not exist until the pager has built the first channel's page,
                // so null means keep waiting.
                if (feed == null) {
                    return false;
                }
                list[0] = feed.getRefreshableView();
                // Ready only once at least one article title shows; ad rows do not count.
                return titles(list[0]).size() > 0;
            }
        });
        return list[0];
    }

    /** The headlines of the list's article rows, in order (ad rows left out). */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // With no adapter yet the result is empty, which openFeed treats as not loaded.
        if (list.getAdapter() == null) {
            return titles;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Ads are skipped by type, so indexes in the result stop matching adapter positions
            // when ad rows are present.
            if (row instanceof NewsItemBase && !(row instanceof AdNewsItem)) {
                titles.add(((NewsItemBase) row).getSubtitle());
            }
        }
        return titles;
    }

    private int storedRows() {
        // Counts what the resolver returns for the URI of the default scenario built from byte 0.
        Cursor cursor = activity.getContentResolver().query(
                ONewsScenario.createDefault((byte) 0).buildScenarioUri(activity), null, null, null, null);
        try {
            // Gives -1 when the query returns no cursor, a value that can never match the expected
            // count; the cursor is closed in finally either way.
            return cursor == null ? -1 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Test
    public void theTabShowsTheServersChannelsAndTheFirstChannelsFeed() throws Exception {
        ListView list = openFeed();
        List<String> titles = titles(list);
        // The first channel's first page holds ten articles, and the server's first article leads
        // the list.
        assertEquals(10, titles.size());
        assertEquals("城市公园新增夜间开放时段", titles.get(0));
        // the rows show them
        View first = list.getChildAt(0).findViewById(R.id.item_title);
        assertEquals("城市公园新增夜间开放时段", ((TextView) first).getText().toString());

        // The strip's first child is the container that holds one view per channel tab, three for
        // the server's list.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) root.findViewById(R.id.news_sdk_indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("社会", ((TextView) tabs.getChildAt(1)).getText().toString());

        // the page is kept in the app's news provider (written on the provider's own thread)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the provider stores on its own thread; exactly 10 means the whole
                // first page was written.
                return storedRows() == 10;
            }
        });
    }

    @Test
    public void pullingDownAddsTheNextItemsAtTheTop() throws Exception {
        final ListView list = openFeed();
        ((NewsListView) root.findViewById(R.id.news_list)).setRefreshing();
        // After the refresh the list holds the ten first-page titles plus four new ones, 14 in
        // all.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list).size() == 14;
            }
        });
        // the server's next page (from the offset the first page gave) goes above the first
        assertEquals("高校联合发布节能宿舍方案", titles(list).get(0));
        // The four new articles take indexes 0 to 3, so the former first title moves to index 4.
        assertEquals("城市公园新增夜间开放时段", titles(list).get(4));
        // The full request log doubles as the failure message, and the refresh request must carry
        // act=3.
        assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("act=3"));
    }

    @Test
    public void eachArticleGetsTheRowItsDisplayAsks() throws Exception {
        ListView list = openFeed();
        // Maps each article id to the concrete row class the adapter built for it, skipping ad
        // rows.
        java.util.Map<String, Class<?>> rowOf = new java.util.HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NewsItemBase && !(row instanceof AdNewsItem)) {
                rowOf.put(((NewsItemBase) row).getId(), row.getClass());
            }
        }
        // display 0x02 and 0x01: right icon; 0x04: three icons; 0x08: big picture
        assertEquals(RightIconItem.class, rowOf.get("n001"));
        assertEquals(RightIconItem.class, rowOf.get("n002"));
        assertEquals(ThreeIconItem.class, rowOf.get("n003"));
        assertEquals(BigIconNewsItem.class, rowOf.get("n004"));
    }

    /**
     * Gives null while the page is not cached or its view not yet created, so callers keep
     * polling. Otherwise it returns the CmViewAnimator whose displayed child tells which state the
     * page shows.
     */
    private static CmViewAnimator stateOf(Fragment page) {
        return page == null || page.getView() == null ? null : (CmViewAnimator) page.getView().findViewById(R.id.news);
    }

    @Test
    public void aChannelThatCannotLoadShowsTheRetryViewAndRetryLoadsIt() throws Exception {
        // The server goes down before the tab is built, so the first channel's initial load fails;
        // openFeed is not used because its titles would never arrive.
        server.setDown(true);
        Fragment tab = newsTab();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final NewsViewPager pager = (NewsViewPager) tab.getView().findViewById(R.id.news_sdk_viewpager);
        // Channel pages are reached through the adapter's cached fragments, indexed by pager
        // position.
        final ScenarioPagerAdapter adapter = (ScenarioPagerAdapter) pager.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CmViewAnimator state = stateOf(adapter.getCachedFragment(0));
                // Child 1 is the state the failed load must reach before retrying.
                return state != null && state.getDisplayedChild() == 1;
            }
        });

        // The server comes back before the click, so the retry's request succeeds.
        server.setDown(false);
        adapter.getCachedFragment(0).getView().findViewById(R.id.refresh_notify_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success needs both the switch to child 2 and ten titles in that same page's
                // list.
                return stateOf(adapter.getCachedFragment(0)).getDisplayedChild() == 2
                        && titles(((NewsListView) adapter.getCachedFragment(0).getView().findViewById(R.id.news_list))
                        .getRefreshableView()).size() == 10;
            }
        });
    }

    @Test
    public void anArticleWhoseActionFlagHasAHexLetterIsShown() throws Exception {
        openFeed();
        NewsViewPager pager = (NewsViewPager) root.findViewById(R.id.news_sdk_viewpager);
        final ScenarioPagerAdapter adapter = (ScenarioPagerAdapter) pager.getAdapter();
        // the second channel's last article carries action 0x0a (0x02 | 0x08)
        pager.setCurrentItem(1, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = adapter.getCachedFragment(1);
                // Passes only once the article with the 0x0a action shows among the page's titles.
                return page != null && page.getView() != null && titles(((NewsListView) page.getView()
                        .findViewById(R.id.news_list)).getRefreshableView()).contains("小区加装电梯进展顺利");
            }
        });
    }

    @Test
    public void aChannelWithNoArticlesShowsTheEmptyView() throws Exception {
        openFeed();
        NewsViewPager pager = (NewsViewPager) root.findViewById(R.id.news_sdk_viewpager);
        final ScenarioPagerAdapter adapter = (ScenarioPagerAdapter) pager.getAdapter();
        // the third channel of the server's list has nothing yet
        pager.setCurrentItem(2, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CmViewAnimator state = stateOf(adapter.getCachedFragment(2));
                return state != null && state.getDisplayedChild() == 1;
            }
        });
        // Confirms the empty page belongs to the scenario at position 2, whose tertiary value is
        // 3.
        assertEquals(3, adapter.getScenario(2).getTertiary());
    }

    @Test
    public void theNovelChannelTheCloudConfigSwitchesOnGetsAPageOfItsOwn() throws Exception {
        // the cloud config switches the novel channel (62) on; the tab puts it second
        CloudConfigState.initContext(RuntimeEnvironment.getApplication());
        // The context is given before init, and both happen before the served config is fetched.
        CloudConfigState.init("201001", "yhcooler", true, false);
        // The served record, section cm_cn_newstab, sets novel_switch to 1.
        StubHosts.serve(CloudConfigServer.HOST, new CloudConfigServer(new JSONObject("{\"interval\": 21600, \"records\": ["
                + "{\"product\": \"yhcooler\", \"func_type\": 1, \"section\": \"cm_cn_newstab\", \"priority\": 10,"
                + " \"data\": {\"novel_switch\": 1}}]}")));
        try {
            // triggerUpdate(true) must report true, and the host is removed even if the assertion
            // fails; all of this precedes openFeed so the tab is built with the switch on.
            assertTrue(DeepCloudConfigManager.getInstance().triggerUpdate(true));
        } finally {
            StubHosts.remove(CloudConfigServer.HOST);
        }
        openFeed();
        NewsViewPager pager = (NewsViewPager) root.findViewById(R.id.news_sdk_viewpager);
        final ScenarioPagerAdapter adapter = (ScenarioPagerAdapter) pager.getAdapter();
        // Channel 62 sits at pager position 1, and its tab title is the strip's second view.
        assertEquals(62, adapter.getScenario(1).getTertiary());
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) root.findViewById(R.id.news_sdk_indicator)).getChildAt(0);
        assertEquals("小说", ((TextView) tabs.getChildAt(1)).getText().toString());
        // its page loads the channel's list, which the server has nothing in yet
        pager.setCurrentItem(1, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CmViewAnimator state = stateOf(adapter.getCachedFragment(1));
                // Child 1 again marks a page whose load gave no articles.
                return state != null && state.getDisplayedChild() == 1;
            }
        });
    }
}
