/*
 * setUp starts the stub news server and waits for the channel list; openFeed hosts the news tab
 * fragment in a plain FragmentActivity and waits until its list shows titles. Tests tap or click
 * rows, take the intent the host started from its shadow, and build that activity themselves with
 * Robolectric. For the native article page, openFirstArticle checks that the template was loaded
 * into the DetailWebview and calls onPageFinished by hand; renderArticle swaps the web view's
 * provider for a proxy so a content height can be reported. Results are read from the shadow web
 * view, started activities, the latest dialog or popup, and the report forms the server received.
 */
package com.special.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.pulltorefresh.NewsListView;
import com.cm.content.onews.fragment.NewsDetailFragment;
import com.cm.content.onews.fragment.WebViewDetailFragment;
import com.cm.content.onews.ui.DetailWebview;
import com.cm.content.onews.ui.NewsWebViewDetailActivity;
import com.cm.content.onews.ui.item.NewsItemBase;
import com.cm.content.onews.ui.WifiNewsOnePageDetailActivity;
import com.special.base.application.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.NewsServer;
import stubs.StubHosts;

/**
 * Tapping an article of the feed opens the article page, whose pooled web view gets the body the
 * server's detail gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NewsDetailTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsTestState.start();
        NewsTabTest.awaitChannelList();
    }

    @After
    public void tearDown() {
        StubHosts.remove(NewsServer.HOST);
    }

    /** A finger tap: the rows answer through their ripple, once it has played. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the view's centre, 50 ms apart; idling the main looper 2 s lets the
        // ripple finish and the delayed click run, without which the tap would start nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * Kept so the article helpers can take the next activity the host started.
     */
    private FragmentActivity host;

    /** The news tab in a host activity, once its first channel has loaded. */
    private ListView openFeed() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's views at once, so the container can be looked up on the
        // next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NewsTabTest.newsTab()).commitNow();
        final View tab = host.findViewById(R.id.fl_news_container);
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NewsListView feed = (NewsListView) tab.findViewById(R.id.news_list);
                // Any title in the refreshable list means the first channel has loaded.
                return feed != null && NewsTabTest.titles(feed.getRefreshableView()).size() > 0;
            }
        });
        return ((NewsListView) tab.findViewById(R.id.news_list)).getRefreshableView();
    }

    /**
     * Kept so the scroll test can pause the article page as the reader leaves it.
     */
    private ActivityController<WifiNewsOnePageDetailActivity> pageController;

    /** Taps the first article and opens its page; the template reports itself loaded. */
    private WifiNewsOnePageDetailActivity openFirstArticle(ListView list) {
        tap(list.getChildAt(0).findViewById(R.id.item_container));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(WifiNewsOnePageDetailActivity.class.getName(), open.getComponent().getClassName());
        pageController = Robolectric.buildActivity(WifiNewsOnePageDetailActivity.class, open).setup();
        WifiNewsOnePageDetailActivity page = pageController.get();
        DetailWebview web = webOf(page);
        ShadowWebView shadowWeb = shadowOf(web);
        // The page first loads the bundled template; the body is not in the url and is read later
        // through the bridge.
        assertEquals("file:///android_asset/onews__template.html", shadowWeb.getLastLoadedUrl());
        // the engine reports the template loaded
        shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        return page;
    }

    private static DetailWebview webOf(WifiNewsOnePageDetailActivity page) {
        return (DetailWebview) ((ViewGroup) page.findViewById(R.id.webviewLayout)).getChildAt(0);
    }

    /**
     * The engine lays the article out (height px at scale 1: the host's engine renders nothing) and
     * the template posts that height through the bridge.
     */
    private static void renderArticle(DetailWebview web, final int height) {
        // The provider is the object the WebView delegates to; the proxy answers getContentHeight
        // with the height and getScale with 1 and forwards every other call, so a height of 2000
        // reads as 2000 px.
        final Object engine = ReflectionHelpers.getField(web, "mProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getContentHeight")) {
                            return height;
                        }
                        return method.getName().equals("getScale") ? 1f : method.invoke(engine, args);
                    }
                }));
        // Reports the height as the template's bridge call would.
        web.onContentHeight(height);
    }

    @Test
    public void tappingAnArticleOpensItsPageWithTheBody() throws Exception {
        final WifiNewsOnePageDetailActivity page = openFirstArticle(openFeed());
        final ShadowWebView shadowWeb = shadowOf(webOf(page));

        // the list gave no body: the page fetches the detail, and the template reads it from the bridge
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object bridge = shadowWeb.getJavascriptInterface("onews");
                // The interface registered as "onews" is the DetailWebview itself, and the test
                // waits until it holds the article.
                return bridge != null && ((DetailWebview) bridge).hasArticle();
            }
        });
        String body = ((DetailWebview) shadowWeb.getJavascriptInterface("onews")).getArticle();
        // The text comes from the server's detail, and the request list confirms the detail was
        // fetched.
        assertTrue(body, body.contains("正文第二段"));
        assertTrue(server.getRequests().toString().contains("/news/detail?"));

        // the page's "read source" link goes to the original article outside the page
        ((DetailWebview) shadowWeb.getJavascriptInterface("onews")).onReadSource("https://news.example/origin/n001");
        final Intent[] view = new Intent[1];
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled, since the view intent may be started from a later main-thread task.
                view[0] = shadowOf(page).getNextStartedActivity();
                return view[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("https://news.example/origin/n001", view[0].getDataString());
    }

    @Test
    public void anArticleOfTheWebKindOpensItsOriginalPage() throws Exception {
        ListView list = openFeed();
        int position = -1;
        // Finds the adapter position of n007; it stays -1 if the row is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NewsItemBase && "n007".equals(((NewsItemBase) row).getId())) {
                position = i;
            }
        }
        // n007's action is 0x01: the original page in the app's web view
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsWebViewDetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<NewsWebViewDetailActivity> controller =
                Robolectric.buildActivity(NewsWebViewDetailActivity.class, open).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.inter_web);
        assertEquals("https://news.example/origin/n007", shadowOf(web).getLastLoadedUrl());

        // the reader goes back: the page closes and its web view goes with it
        controller.get().onBackPressed();
        // Back only finishes the activity; the controller then runs the rest of the lifecycle so
        // the page's destroy releases its web view.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void theDislikePopupTakesReasonsAndDropsTheArticle() throws Exception {
        final ListView list = openFeed();
        final int before = NewsTabTest.titles(list).size();
        // The dislike button of the first row opens the popup of reasons.
        list.getChildAt(0).findViewById(R.id.dislike_close_btn_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        TextView reason = (TextView) content.findViewById(R.id.keyword1);
        assertEquals("本地", reason.getText().toString());
        // One reason is picked, then submitted; the popup closes and the row leaves the list at
        // once.
        reason.performClick();
        content.findViewById(R.id.submit_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals(before - 1, NewsTabTest.titles(list).size());
        assertFalse(NewsTabTest.titles(list).contains("城市公园新增夜间开放时段"));

        // the reason goes to the server
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (java.util.Map<String, String> form : server.getReports()) {
                    // The reason report is found by act 7 in the raw data text.
                    if (form.get("data").contains("\"act\":\"7\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aWebPageArticleThatDoesNotLoadInTimeSwitchesToTheNativePage() throws Exception {
        ListView list = openFeed();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Finds the adapter position of n004, as for n007 above.
            if (row instanceof NewsItemBase && "n004".equals(((NewsItemBase) row).getId())) {
                position = i;
            }
        }
        // n004 is a web page (action 0x08): the article screen shows its original page
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(host).getNextStartedActivity();
        final WifiNewsOnePageDetailActivity page =
                Robolectric.buildActivity(WifiNewsOnePageDetailActivity.class, open).setup().get();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        assertTrue(shown instanceof WebViewDetailFragment);
        // The web view the fragment placed first in the page's web view container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webviewLayout)).getChildAt(0);
        // with the reader's font size (PrefsStore, 2 by default)
        assertEquals("https://news.example/origin/n004?fontSize=2", shadowOf(web).getLastLoadedUrl());

        // the page never reaches the config's load progress within its delay (rss/toconf: 3 s on
        // Wi-Fi, 5 s on mobile): the article is shown natively instead
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // Six seconds are past both delays, so by now the content fragment must be the native one
        // and no longer the web fragment.
        Fragment now = page.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        assertTrue(String.valueOf(now), now instanceof NewsDetailFragment && !(now instanceof WebViewDetailFragment));
    }

    /**
     * The web view's loads in order. The page's own script calls (read source, related news, images)
     * keep arriving after the font button shows, so the last load alone may already be a later one.
     */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list, so the waiting callable can read it while new loads are added.
         */
        final List<String> loads = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so the shadow still tracks the last loaded url as usual.
            loads.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void theFontDialogResizesTheArticleAndKeepsTheChoice() throws Exception {
        final WifiNewsOnePageDetailActivity page = openFirstArticle(openFeed());
        final View fontButton = page.findViewById(R.id.rl_font);
        // the button shows once the article page is set up
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fontButton.getVisibility() == View.VISIBLE;
            }
        });
        fontButton.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        final ShadowRecordingWebView shadowWeb = (ShadowRecordingWebView) shadowOf(webOf(page));
        // Cleared once the dialog is open, so only loads caused by the size choice are looked for.
        shadowWeb.loads.clear();
        dialog.findViewById(R.id.ll_large).performClick();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowWeb.loads.contains("javascript:setFontStyle('large')");
            }
        });
        dialog.findViewById(R.id.btn_done).performClick();
        assertFalse(dialog.isShowing());
        // The choice is kept: large is size 3 in PrefsStore, against the default 2.
        assertEquals(3, PrefsStore.getInstance(page).getFontSize());
    }

    @Test
    public void scrollingPastTheArticleReportsEveryRelatedArticleAsShown() throws Exception {
        final WifiNewsOnePageDetailActivity page = openFirstArticle(openFeed());
        final DetailWebview web = webOf(page);
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.hasArticle();
            }
        });
        // A 2000 px article makes the page long enough to scroll past before the related list.
        renderArticle(web, 2000);
        final ViewGroup related = (ViewGroup) page.findViewById(R.id.relatednews_layout);
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return related.getChildCount() > 0;
            }
        });

        // the reader scrolls down half a screen at a time, past the article to its end, and leaves
        ScrollView scroll = (ScrollView) page.findViewById(R.id.root_layout);
        while (scroll.canScrollVertically(1)) {
            // Half a screen per step until the bottom, so each related row passes through view on
            // the way.
            scroll.scrollBy(0, scroll.getHeight() / 2);
        }
        // The page is paused, as when the reader leaves, before the reports are awaited.
        pageController.pause();

        // the related articles (the channel's next ten) go to the server as shown
        final TreeSet<String> shown = new TreeSet<>();
        NewsTabTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Map<String, String> form : server.getReports()) {
                    JSONArray events = new JSONArray(form.get("data"));
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        // Shown events (act 1) whose referrer contains n001 are the ones from this
                        // article's related list.
                        if ("1".equals(event.getString("act")) && event.optString("refer").contains("n001")) {
                            shown.add(event.getString("contentid"));
                        }
                    }
                }
                return !shown.isEmpty();
            }
        });
        // The TreeSet sorts the ids, so the check does not depend on the order the reports arrived
        // in.
        assertEquals("[n002, n003, n004, n005, n006, n007, n008, n009, n010, n011]", shown.toString());
    }
}
