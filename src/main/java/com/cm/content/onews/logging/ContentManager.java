/*
 * Holds process-wide news state in a one-value enum. It covers startup of the SDK and caches,
 * opening a tapped article by its action code, loading ad slots, and the tab strip and pager built
 * for the host tab. init must run first: it sets up NewsSdk, hands the context to
 * BitmapCacheManager and CacheStorage before any image loads, and posts config work to a
 * background thread. attachViews builds the views but keeps only weak references, so updateTabs,
 * refreshCurrent and setPagerScrollEnabled do nothing once those views are gone. Most flags are
 * plain fields with no locking.
 */
package com.cm.content.onews.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cm.adconfig.AdSwitchConfig;
import com.cm.content.browser.BrowserLauncher;
import com.cm.content.onews.adstyle.BigImageAdStyle;
import com.cm.content.onews.adstyle.DefaultAdStyle;
import com.cm.content.onews.bitmapcache.BitmapCacheManager;
import com.cm.content.onews.bitmapcache.CacheStorage;
import com.cm.content.onews.fragment.BaseNewsFragment;
import com.cm.content.onews.icon.BackgroundThread2;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.service.LocalServiceSdk;
import com.cm.content.onews.ui.NewsViewPager;
import com.cm.content.onews.ui.NewsWebViewDetailActivity;
import com.cm.content.onews.ui.ScenarioPagerAdapter;
import com.cm.content.onews.ui.WifiNewsOnePageDetailActivity;
import com.cm.content.onews.ui.indicator.PagerSlidingTabStrip;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.report.config.AdConfigBuilder;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.common.version.AppStorage;
import com.special.device.OemAdGate;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;
import com.special.news.config.NewsSdk;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public enum ContentManager {
    @Deprecated
    INSTAMCE;

    /**
     * Both constants name the same single value, so either can be used.
     */
    public static final ContentManager INSTANCE = INSTAMCE;
    /**
     * The host tab's settings and views (NewsTabFragment).
     */
    public static final FeatureFlags featureFlags = FeatureFlags.instance;
    /**
     * Kept even when no strip exists, and applied to each new strip by attachViews.
     */
    private boolean animEnabled = true;
    private boolean scrollEnabled = true;
    private boolean paused = false;
    /**
     * refreshCurrent sets this before it knows whether a page exists, so a refresh asked for early
     * is still on record.
     */
    private boolean refreshPending = false;
    private boolean errorShown = false;
    private int tabHeight;
    /**
     * With no filter, isContentAllowed returns false for every type.
     */
    ContentFilter contentFilter = null;
    /**
     * Intent flags added to every detail launch and browser intent in openNews; 0 adds none.
     */
    int flags = 0x0;

    /**
     * A do-nothing default, so getCallback().onIntent can be called without a null check while
     * this callback stays in place.
     */
    ActivityCallback noopCallback = new ActivityCallback() {
        @Override
        public void onActivityShown(Activity activity) {
        }

        @Override
        public void onIntent(Intent intent) {

        }

        @Override
        public void onActivityHidden(Activity activity) {
        }
    };
    ActivityCallback callback = noopCallback;
    /**
     * Guarded by lock; addActivity keeps it to at most three activities.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private Object lock = new Object();

    public ContentManager init(final Context appContext) {
        // NewsSdk is initialized first because initDependencies reads its extra value.
        NewsSdk.instance.initialize(appContext);
        initDependencies(appContext);
        return this;
    }

    public void sendUiVisible(boolean visible) {
        Intent intent = new Intent("NEWS_UI_VISIBLE_CHANGED");
        intent.putExtra("NEWS_UI_VISIBLE_CHANGED_PARAM", visible);
        LocalBroadcastManager.getInstance(AppEnvUtils.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 初始化
     */
    private void initDependencies(final Context appContext) {
        // These must run before BitmapCacheManager is first used. Its constructor reads the stored
        // context, and because CacheStorage is already initialized, the manager keeps the
        // "news_v3" name instead of its own.
        BitmapCacheManager.init(appContext);
        CacheStorage.init(appContext, "news_v3");
        BackgroundThread2.postTask(new Runnable() {

            @Override
            public void run() {
                // The feature check is made when the task runs on the background thread, not when
                // it is posted.
                if (!AppStorage.checkFeatureEnabled()) {
                    return;
                }
                NewsSdk.instance.loadNewsConfig();
            }
        });

        // The second task runs only when NewsSdk's extra equals ifCode, and it stores the session
        // id as the server scenario.
        if (ErrorCodes.KeywordCodes.ifCode.equals(NewsSdk.instance.getExtra())) {
            BackgroundThread2.postTask(new Runnable() {

                @Override
                public void run() {
                    if (!AppStorage.checkFeatureEnabled()) {
                        return;
                    }
                    String serverScenario = NewsSdk.instance.getSessionId();
                    PrefsStore prefsStore = PrefsStore.getInstance(appContext);
                    prefsStore.setServerScenario(serverScenario);
                }
            });
        }
    }

    @Deprecated
    public boolean openNewsLegacy(Context context, ONewsScenario scene, NewsItem news, int clickType/* 点击类型 */, Bundle extras) {
        try {
            // The action is a hex string with an optional 0x prefix: "0x10" and "10" both give 16
            // (open in browser), and "200" gives 512. A null or malformed action is caught and
            // returns false.
            int action = news.getAction().startsWith("0x") ? Integer.parseInt(news.getAction().substring(2), 16) : Integer.parseInt(news.getAction(), 16);
            return openNews(context, scene, news, action, clickType);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isContentAllowed(String type) {
        if (contentFilter != null) {
            return contentFilter.accept(type);
        } else {
            return false;
        }
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Launches the screen for an action code and returns true when it was handled: 1 opens the web
     * detail, 2 and 8 the one-page detail, 16 an external browser, and 512 nothing. Actions 1 and
     * 16 need an original URL. Unknown codes and missing URLs return false without marking the
     * item read.
     */
    public boolean openNews(Context context, ONewsScenario scene, NewsItem news, int action, int clickType/* 点击类型 */) {
        switch (action) {
            case 1: {
                if (TextUtils.isEmpty(news.getOriginalUrl())) {
                    return false;
                }

                NewsWebViewDetailActivity.launch(context, news, scene, flags);
                break;
            }
            case 2:
            case 8: {
                WifiNewsOnePageDetailActivity.launch(context, news, scene, clickType, flags);
                break;
            }

            case 16: {
                if (TextUtils.isEmpty(news.getOriginalUrl())) {
                    return false;
                }
                Uri uri = Uri.parse(news.getOriginalUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(flags);
                // FLAG_ACTIVITY_NEW_TASK is added on top of the configured flags, so the browser
                // intent can start from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BrowserLauncher.openInBrowser(intent);
                ContentManager.INSTANCE.getCallback()
                                       .onIntent(intent);
                break;
            }
            case 512: {
                // nothing to open; the item is only marked as read
                break;
            }
            default: {
                return false;
            }
        }

        // Reaching here means the action was handled. The item is marked read and reported only on
        // its first open.
        if (!news.isRead()) {
            news.setIsRead(1);
            LocalServiceSdk.sendNewsRead(context, news.getContentId(), scene);
        }
        return true;
    }

    public ActivityCallback getCallback() {
        return callback;
    }

    public void addActivity(Activity activity) {
        synchronized (lock) {
            // Once three activities are held, the list is cleared before adding, so it never holds
            // more than three: adding a fourth leaves one. Duplicates are ignored.
            if (activities.size() > 2) {
                activities.clear();
            }

            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (lock) {
            if (activities != null) {
                activities.remove(activity);
            }
        }
    }

    //重新初始化Icon
    public void reinitCache(int listFlags) {
        // Re-runs CacheStorage init with the app context and the "news_v3" name, replacing any
        // name set by a later init.
        CacheStorage.init(AppEnvUtils.getAppContext(), "news_v3");
    }


    public interface ContentFilter {
        public boolean accept(String type);
    }

    public interface ActivityCallback {
        void onActivityShown(Activity activity);

        void onIntent(Intent intent);

        void onActivityHidden(Activity activity);
    }

    /**
     * 30 * 1000 ms is 30 seconds.
     */
    private long visibleTimeoutMs = 30 * 1000;

    public long getVisibleTimeout() {
        return visibleTimeoutMs;
    }

    public WebHook getWebHook() {
        return webHook;
    }

    private WebHook webHook;


    private WeakReference<View> tabViewRef;
    private WeakReference<View> pagerViewRef;
    private WeakReference<View> stripRef;
    private WeakReference<View> pagerRef;
    private WeakReference<ScenarioPagerAdapter> adapterRef;
    private AdViewData bigImageStyle;
    private AdViewData defaultStyle;

    public void attachViews(FragmentManager fragmentManager) {
        Context context = AppEnvUtils.getAppContext();
        // Ads are requested for the four slots before the views are built; loadAdSlot skips each
        // one when the OEM gate says no.
        loadAdSlot(ErrorCodes.KeywordCodes.finalCode);
        loadAdSlot(ErrorCodes.KeywordCodes.shortCode);
        loadAdSlot(ErrorCodes.KeywordCodes.superCode);
        loadAdSlot(ErrorCodes.KeywordCodes.newCode);
        bigImageStyle = new BigImageAdStyle();
        defaultStyle = new DefaultAdStyle();
        // Inflated with no parent, so the views get no layout params from a container, and the tab
        // height is set by hand below.
        View tabView = LayoutInflater.from(context)
                                     .inflate(R.layout.news_onews__tab_layout, null);
        View pagerView = LayoutInflater.from(context)
                                       .inflate(R.layout.news_onews__viewpager_layout, null);

        if (pagerView == null || tabView == null) {
            return;
        }

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) tabView.findViewById(R.id.news_sdk_indicator);
        // Only weak references are kept, so this process-wide enum does not keep the views or the
        // adapter alive after the host drops them.
        tabViewRef = new WeakReference<>(tabView);
        stripRef = new WeakReference<>(tabStrip);
        NewsViewPager viewPager = (NewsViewPager) pagerView.findViewById(R.id.news_sdk_viewpager);
        pagerViewRef = new WeakReference<>(pagerView);
        pagerRef = new WeakReference<>(viewPager);
        ScenarioPagerAdapter adapter = new ScenarioPagerAdapter(context, fragmentManager);
        adapterRef = new WeakReference<>(adapter);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // A tabHeight of 0 or less leaves the strip's layout params as inflated.
        if (tabHeight > 0) {
            tabStrip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        }
        tabStrip.setIsShowViewPagerChangedAnim(animEnabled);
    }

    public void loadAdSlot(String slot) {
        if (!OemAdGate.shouldShowNewsAd()) {
            return;
        }
        if (TextUtils.isEmpty(slot)) return;
        // Every slot gets the same config: request version 23, cache sizes 4 and 10, 10 ads per
        // request, and 5 shown ads cached.
        AdConfigBuilder defaultConfig = new AdConfigBuilder(slot).setPicksAdRequestVersion(23);
        defaultConfig.setAdCacheSize(4, 10);
        defaultConfig.setAdRequestCnt(10);
        defaultConfig.setAdShowedCacheSize(5);
        // Only the finalCode slot asks AdSwitchConfig whether to show a download tip on click.
        if (slot.equals(ErrorCodes.KeywordCodes.finalCode)) {
            defaultConfig.setShowClickDownloadTip(AdSwitchConfig.isShowDialogConform(32));
        }
        // The config is set before loadAds so that the load uses it.
        AdDelegate.getAdDelegate()
                  .setAdConfig(slot, defaultConfig.toJsonString());
        AdDelegate.getAdDelegate()
                  .loadAds(slot, null);
    }

    public AdViewData getBigImageStyle() {
        // Created lazily for when attachViews has not run yet.
        if (bigImageStyle == null) {
            bigImageStyle = new BigImageAdStyle();
        }
        return bigImageStyle;
    }

    public void updateTabs() {
        // Returns quietly before attachViews, or after the strip has been collected.
        if (stripRef == null) {
            return;
        }
        View view = stripRef.get();
        if (view == null) {
            return;
        }
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view;
        strip.notifyTabsChanged();
    }

    public void setRefreshPending(boolean pending) {
        this.refreshPending = pending;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Marks a refresh as pending and refreshes the current page's fragment if it allows it.
     */
    public void refreshCurrent() {
        refreshPending = true;
        if (pagerRef == null) {
            return;
        }
        NewsViewPager pager = (NewsViewPager) pagerRef.get();
        if (pager == null) {
            return;
        }
        ScenarioPagerAdapter adapter = (ScenarioPagerAdapter) pager.getAdapter();
        // The current item must be in range of the adapter's pages; an empty or missing adapter
        // refreshes nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        if (adapter != null && count > 0) {
            int currentItem = pager.getCurrentItem();
            if (currentItem >= count || currentItem < 0) {
                return;
            }

            BaseNewsFragment currentFragment = adapter.getCurrentFragment();
            // The fragment decides through canRefresh, and refreshPending stays true either way.
            if (currentFragment != null && currentFragment.canRefresh()) {
                currentFragment.onRefresh();
            }
        }
    }

    public void setAnimEnabled(boolean enabled) {
        this.animEnabled = enabled;
        if (stripRef == null) {
            return;
        }
        View view = stripRef.get();
        if (view == null) {
            return;
        }
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view;
        strip.setIsShowViewPagerChangedAnim(enabled);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setErrorShown(boolean errorShown) {
        this.errorShown = errorShown;
    }

    public boolean isErrorShown() {
        return errorShown;
    }

    public View getTabView() {
        return tabViewRef != null ? tabViewRef.get() : null;
    }

    public View getPagerView() {
        return pagerViewRef != null ? pagerViewRef.get() : null;
    }

    public void setPagerScrollEnabled(boolean enable) {
        View view = pagerRef != null ? pagerRef.get() : null;
        if (view != null) {
            ((NewsViewPager) view).setEnableScroll(enable);
        }
    }

    private boolean uiVisible = false;

    public boolean isUiVisible() {
        return uiVisible;
    }

    @UiThread
    public void setUiVisible(boolean visible) {
        // Only a real change is sent to LocalServiceSdk, so repeated calls with the same value
        // send nothing.
        if (this.uiVisible == visible) {
            return;
        }
        this.uiVisible = visible;
        LocalServiceSdk.sendModeChanged(this.uiVisible);
    }

    /**
     * The detail page's define (night) mode: the night bits of the app configuration, which
     * LocalServiceSdk sets through ThemeHelper.
     */
    public boolean isDefineMode() {
        Context context = AppEnvUtils.getAppContext();
        // Checks only the night bits: uiMode & UI_MODE_NIGHT_MASK must equal UI_MODE_NIGHT_YES. A
        // null context gives false.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private boolean toggled = false;

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    /**
     * A link from an article goes to the web hook first; true when the hook took it.
     */
    public boolean handleUrl(String url) {
        // The hook is passed a null WebView. With no hook set, the URL is not taken and the method
        // returns false.
        return webHook != null && webHook.shouldOverrideUrl(null, url);
    }

    private boolean newsEnabled = true;

    public boolean isNewsEnabled() {
        return newsEnabled;
    }
}
