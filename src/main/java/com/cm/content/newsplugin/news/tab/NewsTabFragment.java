/*
 * Hosts the news tab page. It registers a fixed set of news scenarios, places the list and title
 * views supplied by ContentManager.featureFlags in its container, and requests an ad once the view
 * exists. Visibility is driven through setTabState, which onResume and onPause call; a show
 * requested before the view exists is deferred through a one-shot observer that setupViews fires.
 * setVisibleState keeps two flags, visibleState and resumed, so repeated calls do nothing, and
 * each hide that ends a shown period sends stay-time and counter reports and updates RuntimeState
 * bookkeeping.
 */
package com.cm.content.newsplugin.news.tab;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.cm.content.newsplugin.news.NewsConfig;
import com.cm.content.newsplugin.news.base.NewsBaseFragment;
import com.cm.content.newsplugin.news.report.MainTabReport;
import com.cm.content.newsplugin.news.report.NewsAllTimeReport;
import com.cm.content.newsplugin.news.report.NewsOriginalReport;
import com.cm.content.newsplugin.news.report.NewsTabClickReport;
import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.report.ReportCounter;
import com.cm.content.state.RuntimeState;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.application.BaseApplication;
import com.special.base.fragment.FragmentPageInfo;
import com.special.common.break_animation.ProductIdReader;
import com.special.news.R;
import com.special.news.channel.BackgroundThread2;
import com.special.news.config.NewsSdk;
import com.special.news.model.ONewsScenario;
import com.special.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewsTabFragment extends NewsBaseFragment implements FragmentPageInfo {

    /**
     * Paused in onPause when present; destroyed and nulled in releaseAdView during onDestroy.
     */
    private AdViewPresenter adView;
    private RelativeLayout giftViewGroup;

    /**
     * Set at the end of setupViews and cleared in onDestroyView; setTabState reads it to decide
     * whether a show must wait for the view.
     */
    private boolean viewCreated = false;
    /**
     * True from a show until the next hide in setVisibleState; resumeTime holds the wall-clock
     * milliseconds of that show for reportStayTime.
     */
    private boolean resumed     = false;
    private long    resumeTime;
    /**
     * Limits reportTabClick to one preload and one click report per fragment instance.
     */
    private boolean             tabClickReported   = false;
    private FrameLayout         container;
    private boolean             showOnews          = true;
    private boolean             onewsPreloaded     = false;
    /**
     * Fires deferred show requests when setupViews completes; emptied in onDestroy.
     */
    private VisibilityObservable visibilityNotifier = new VisibilityObservable();
    /**
     * The last value passed to setVisibleState, so a repeated value returns at once.
     */
    private boolean             visibleState   = false;

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.news_tab_news);
    }

    @Override
    public Drawable getSelectedIcon() {
        // Two product checks select the alternate selected icon; every other product gets the
        // default one.
        if (ProductIdReader.isProduct201() || ProductIdReader.isProduct202()) {
            return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.news_main_tab_news_selected_wth, BaseApplication.getAppContext().getTheme());
        } else {
            return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.news_main_tab_news_selected, BaseApplication.getAppContext().getTheme());
        }
    }

    @Override
    public Drawable getIcon() {
        return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.news_main_tab_news, BaseApplication.getAppContext().getTheme());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static NewsTabFragment newInstance(){

        return new NewsTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment_tab_news, container, false);
        // The status bar placeholder is resized to the real status bar height only on API 21 and
        // later; earlier it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.status_bar).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.getStatusBarHeight(getActivity())));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // The same ad slot id is used for both the event report and the load request.
        AdDelegate.getFacade().reportEvent("700028", "cm.cn.business.report", "");
        AdDelegate.getAdDelegate().loadAd("700028", 0, 1, null);
    }

    /**
     * Destroys and drops the ad view if one exists, then empties the gift group if setupViews
     * found it.
     */
    private void releaseAdView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (giftViewGroup == null)
            return;
        giftViewGroup.removeAllViews();
    }

    private void setupViews(View rootView) {
        // Both flags are re-read from NewsConfig each time the view is set up, and are then passed
        // to the feature flags below.
        showOnews = NewsConfig.isNewsPluginEnabled();
        onewsPreloaded = NewsConfig.isNovelSwitchOn();
        // Scenarios are handed to NewsSdk before any views are requested from ContentManager.
        registerScenarios();
        // Pixel height used both as the list's top margin and as the title bar's height, so the
        // list starts exactly below the title bar.
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.news_normal_title_height);
        ContentManager.featureFlags.setShowTitleBar(false);
        ContentManager.featureFlags.setShowOnews(showOnews);
        ContentManager.featureFlags.setShowNovel(onewsPreloaded);
        ContentManager.featureFlags.setShowAdBanner(false);
        ContentManager.featureFlags.setTopBarStyle(getChildFragmentManager());
        ContentManager.featureFlags.setShowBottomBar(false);
        View titleBar = ContentManager.featureFlags.getTitleView();
        View listview = ContentManager.featureFlags.getListView();
        container = (FrameLayout) rootView.findViewById(R.id.fl_news_container);
        // These views come from ContentManager and can outlive this view hierarchy; each is added
        // only while it has no parent, which onDestroyView guarantees by clearing the container.
        if (listview != null && listview.getParent() == null) {
            listview.setBackgroundColor(getResources().getColor(R.color.news_onews_news_list_bg));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, titleBarHeight, 0, 0);
            container.addView(listview, params);
        }
        // Added after the list, so the FrameLayout draws it on top, filling the top titleBarHeight
        // pixels.
        if (titleBar != null && titleBar.getParent() == null) {
            container.addView(titleBar,ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        }

        giftViewGroup = (RelativeLayout) rootView.findViewById(R.id.content_giftview_group);
        viewCreated = true;
        // notifyObservers reaches observers only when addObserver has marked the observable
        // changed, so this fires each pending deferred show, and does nothing when none is
        // waiting.
        visibilityNotifier.notifyObservers(viewCreated);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once per fragment creation, on a background thread.
        reportMainTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the tab or defers the show until the view exists; the next call then shows it at
        // once either way, and a later deferred call returns early because visibleState is already
        // true, so only its tab click report still runs.
        setTabState(-2);
        setVisibleState(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding here ends the shown period, which sends the counter and stay-time reports.
        setTabState(0);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that any show requested after this waits for the next setupViews.
        viewCreated = false;
        if (container != null) {
            // Detaching the list and title views lets setupViews add them again, since it skips
            // views that still have a parent.
            container.removeAllViews();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        RuntimeState.clearPending();
        releaseAdView();
        // Drops any deferred show still waiting for a view.
        visibilityNotifier.deleteObservers();
        super.onDestroy();
    }

    /**
     * Every scenario here shares the first two bytes 1 and 11 and differs only in the third;
     * NewsSdk receives the fifteen listed ones in the order added, starting with third byte 0.
     */
    private void registerScenarios() {
        List<ONewsScenario> scenarios = new ArrayList<>();
        ONewsScenario hot = ONewsScenario.create((byte) 1, (byte) 11, (byte) 0);
        ONewsScenario entertainment = ONewsScenario.create((byte) 1, (byte) 11, (byte) 2);
        ONewsScenario society = ONewsScenario.create((byte) 1, (byte) 11, (byte) 3);
        ONewsScenario.create((byte) 1, (byte) 11, (byte) 48);
        ONewsScenario.create((byte) 1, (byte) 11, (byte) 5);
        ONewsScenario multiVideo = ONewsScenario.create((byte) 1, (byte) 11, (byte) 8);
        ONewsScenario funny = ONewsScenario.create((byte) 1, (byte) 11, (byte) 10);
        ONewsScenario scenario = ONewsScenario.create((byte) 1, (byte) 11, (byte) 6);
        ONewsScenario celebrity = ONewsScenario.create((byte) 1, (byte) 11, (byte) 7);
        ONewsScenario manly = ONewsScenario.create((byte) 1, (byte) 11, (byte) 12);
        ONewsScenario beauty = ONewsScenario.create((byte) 1, (byte) 11, (byte) 4);
        ONewsScenario currentHot = ONewsScenario.create((byte) 1, (byte) 11, (byte) 9);
        ONewsScenario selections = ONewsScenario.create((byte) 1, (byte) 11, (byte) 26);
        ONewsScenario garbage = ONewsScenario.create((byte) 1, (byte) 11, (byte) 15);
        ONewsScenario fashion = ONewsScenario.create((byte) 1, (byte) 11, (byte) 18);
        ONewsScenario calligraphy = ONewsScenario.create((byte) 1, (byte) 11, (byte) 16);
        ONewsScenario car = ONewsScenario.create((byte) 1, (byte) 11, (byte) 22);
        scenarios.add(hot);
        scenarios.add(entertainment);
        scenarios.add(society);
        scenarios.add(multiVideo);
        scenarios.add(funny);
        scenarios.add(scenario);
        scenarios.add(celebrity);
        scenarios.add(manly);
        scenarios.add(beauty);
        scenarios.add(currentHot);
        scenarios.add(selections);
        scenarios.add(garbage);
        scenarios.add(fashion);
        scenarios.add(calligraphy);
        scenarios.add(car);
        NewsSdk.instance.setScenarios(scenarios);
    }

    public void setVisibleState(boolean visible) {
        // A repeated value returns before any reporting, so onResume and setTabState may both ask
        // to show without double counting.
        if (visible == visibleState) {
            return;
        }
        visibleState = visible;
        // On a hide that ends a shown period, with sampling on and debug mode off, the whole
        // seconds since the last upload are queued and sampling is turned off; e.g. an upload
        // 4,500 ms before the hide queues 4.
        if (!visible && resumed && RuntimeState.isSampleEnabled() && !RuntimeState.isDebugMode()) {
            RuntimeState.addPending((int) ((System.currentTimeMillis() - RuntimeState.getLastUploadTime()) / 1000));
            RuntimeState.setSampleEnabled(false);
        }
        // Page stay is reported for every hide that ends a shown period outside debug mode.
        if (!visible && resumed && !RuntimeState.isDebugMode()) {
            ContentManager.featureFlags.reportPageStay();
        }
        // Debug mode is cleared only after the two checks above have read it, so it suppresses
        // reporting for exactly the hide that clears it.
        if (!visible && RuntimeState.isDebugMode()) {
            RuntimeState.setDebugMode(false);
        }
        // Second gate: the rest runs only when resumed actually flips; e.g. a hide while never
        // resumed stops here after the checks above.
        if (resumed == visible) {
            return;
        }
        ContentManager.featureFlags.setVisible(visible);
        if (visible) {
            resumed = true;
            resumeTime = System.currentTimeMillis();
            // A pending network-ready flag is used up by this show; otherwise the show time
            // becomes the last check time.
            if (RuntimeState.isNetworkReady()) {
                RuntimeState.setNetworkReady(false);
            } else {
                RuntimeState.setLastCheckTime(resumeTime);
            }
        } else {
            // Counter report goes out before the stay time, and resumed is cleared only after
            // both.
            reportOnewsTab();
            if (resumed) {
                reportStayTime();
            }
            resumed = false;
        }
    }

    private void reportStayTime() {
        // Zero means no show has set resumeTime yet, so no stay is reported.
        if (resumeTime == 0) {
            return;
        }
        // Whole seconds since the show, truncated; e.g. shown at 10,000 ms and hidden at 75,500 ms
        // gives 65.
        int time = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
        new NewsAllTimeReport().setNewsAllTime(time).report();
    }

    private void reportOnewsTab() {
        // Counters are reset after sending, so each hide reports only what was counted since the
        // previous send.
        if (ReportCounter.hasCounts()) {
            new NewsOriginalReport().setDetailClick(ReportCounter.getShowCount()).setReadClick(ReportCounter.getClickCount()).setReadClickLb(ReportCounter.getLoadCount()).report();
            ReportCounter.reset();
        }
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public int getPageType() {
        return 7;
    }

    /**
     * -2 shows the tab, waiting for the view to be created if needed;
     * any other value hides it.
     *
     * @param state -2 to show the tab, otherwise hide it
     */
    public void setTabState(int state) {
        if (-2 == state) {
            if (!viewCreated) {
                // The observer removes itself before acting, so it runs once even though the
                // observable is marked changed on every later registration.
                visibilityNotifier.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        visibilityNotifier.deleteObserver(this);
                        reportTabClick();
                        setVisibleState(true);
                    }
                });
            } else {
                reportTabClick();
                setVisibleState(true);
            }
        } else {
            setVisibleState(false);
        }
    }

    public void reportTabClick() {
        if (!tabClickReported) {
            // Preload is requested before the click report, and both happen only on the first call
            // for this instance.
            ContentManager.featureFlags.preload();
            new NewsTabClickReport().setAction((byte) 3).setChannel((byte) 0).report();
            tabClickReported = true;
        }
    }

    private void reportMainTab() {
        BackgroundThread2.post(new Runnable() {
            @Override
            public void run() {
                // All four fields are fixed: op 1, value 0, pagefrom 888, hasnews 1.
                new MainTabReport().setOp(1).setValue(0).setPageFrom(888).setHasNews(1).report();
            }
        });
    }

    private Handler uiHandler = new Handler();

    /**
     * Returns this same instance typed as a Fragment.
     */
    public Fragment asFragment() {
        return this;
    }

    // marks itself changed on every registration so the next notify reaches the new observer
    private class VisibilityObservable extends Observable {
        @Override
        public void addObserver(Observer observer) {
            super.addObserver(observer);
            // java.util.Observable clears this mark on notify, so a second notify with no new
            // registration reaches no observer.
            super.setChanged();
        }
    }
}
