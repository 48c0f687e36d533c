/*
 * Shows a scrollable feed that loads its first page once the fragment is initialized and visible,
 * then older and newer pages through the pull-to-refresh list. Each request goes to NewsManager
 * with a ResultListener; the result handler builds feed items with NewsItemFactory, filters them
 * through the adapter, attaches ad-load listeners, and posts the list changes on uiHandler. Three
 * volatile flags keep requests from overlapping: isLoading covers the first-page and pull-down
 * loads, and isRefreshing covers the pull-up loads. A floating back layout slides in and out by
 * translationY. ScrollListener drives it, sharing the curScrollLine and isHidden state with the
 * show and hide helpers.
 */
package com.cm.content.onews.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.cm.content.onews.icon.NetworkUtils;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.icon.ScreenUtils;
import com.cm.content.onews.logging.FeatureFlags;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.pulltorefresh.Mode;
import com.cm.content.onews.pulltorefresh.NewsListView;
import com.cm.content.onews.pulltorefresh.OnLoadListener;
import com.cm.content.onews.pulltorefresh.OnLoadMoreListener;
import com.cm.content.onews.report.ReportBuffer;
import com.cm.content.onews.stats.ConsumingTimeReport;
import com.cm.content.onews.stats.DownloadReport;
import com.cm.content.onews.ui.KeywordPopup;
import com.cm.content.onews.ui.NewsFeedAdapter;
import com.cm.content.onews.ui.item.AdNewsItem;
import com.cm.content.onews.ui.item.NewsItemFactory;
import com.cm.content.onews.ui.widget.NewsPluginRefreshNotifyView;
import com.cm.content.onews.ui.widget.ToastUtils;
import com.cm.content.onews.view.FeedItem;
import com.special.news.NewsManager;
import com.special.news.R;
import com.special.news.base.CacheResult;
import com.special.news.base.BaseRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.callback.ResultListener;
import com.special.news.channel.AppEnvUtils;
import com.special.news.event.BaseEvent;
import com.special.news.event.EventDispatcher;
import com.special.news.event.EventListener;
import com.special.news.event.EventManager;
import com.special.news.event.NightModeChangedEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.widget.CmViewAnimator;
import com.special.widgets.view.RefreshNotifyView;

import java.util.List;

/**
 * 新闻列表
 */
public class NewsListFragment extends NewsListFragment2 implements KeywordPopup.KeywordPopupListener, EventListener {
    /**
     * Shown when the keyword popup is confirmed and hidden when it is cancelled.
     */
    private RelativeLayout shadowLayout;
    private View rootView; // 主要视图
    /**
     * Child 0 is shown while the first page loads, child 1 when the adapter ends up empty, and
     * child 2 when the list has rows.
     */
    private CmViewAnimator viewAnimator;
    private CmMareriaProgressBar progressBar;
    /**
     * May stay null if the lookup fails, so every use except its own click handler checks it
     * first.
     */
    private RelativeLayout backLayout;
    private LinearLayout refreshNotifyLayout;
    private CmMareriaProgressBar refreshProgressBar;
    private NewsPluginRefreshNotifyView refreshNotifyView;

    private NewsListView pullToRefreshListView;
    private ListView listView;

    /**
     * Set true in onBegin of the first-page and pull-down requests. It is cleared in onComplete
     * for the first page, in onResult for the pull-down, and by resetState. While it is set,
     * doPullRefresh and loadMore do nothing.
     */
    private volatile boolean isLoading = false;// 是否正在刷新，用于控制刷新线程
    /**
     * Guards loadNewer only. It is set in onBegin and cleared in onResult, independently of
     * isLoading.
     */
    private volatile boolean isRefreshing = false;// 是否正在刷新，用于控制刷新线程
    /**
     * Set when a first-page result came from cache and was non-empty. It delays the following
     * network update by 1000 ms, makes that update end the refresh indicator, and stops the
     * pull-down handler from starting loadMore meanwhile.
     */
    private volatile boolean isLoadingMore = false;// 是否正在加载更多，用于控制加载更多线程
    /**
     * Holds the seq of the last item of the most recent non-empty result and stays at
     * Integer.MIN_VALUE until one arrives.
     */
    private int lastNewsId = Integer.MIN_VALUE;// 当前加载的新闻列表最后一条新闻ID
    /**
     * Built in onCreateView with the current scenario and handed to the adapter, so it must exist
     * before the adapter is created.
     */
    private ReportBuffer dataLoader = null; // 新闻点击，统计
    private int pageIndex = 0;
    /**
     * One counter instance is passed to every buildItems call, so all page loads share the same
     * position state.
     */
    private NewsItemFactory.PositionCounter itemFactory = new NewsItemFactory.PositionCounter(0); // 为新闻创建item
    /**
     * Stamped in onBegin of the first-page request and used by the kind-1 timing reports; the next
     * two fields do the same for kinds 3 and 2.
     */
    private long loadStartTime;
    private long refreshStartTime;
    private long loadMoreStartTime;

    // 是否有缓存
    private boolean hasCachedData = false;
    // 是否有数据
    private boolean hasNewData = false;

    /**
     * Registers with EventManager here; onDestroy removes the registration, so the two calls must
     * stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventManager:广播用
        EventManager.getInstance().addListener(this);
        FragmentActivity fragmentActivity = getActivity();
        if (null != fragmentActivity && null != fragmentActivity.getWindow()) {
            // Clears the host window's background drawable; it is skipped when no activity or
            // window is attached.
            fragmentActivity.getWindow().setBackgroundDrawable(null);// 去掉背景
        }
    }

    /**
     * 加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 布局
        try {
            // On any Throwable the inflate is tried once more; a second failure propagates out of
            // onCreateView.
            rootView = inflater.inflate(R.layout.news_onews__fragment_news_list, container, false);
        } catch (Throwable throwable) {
            rootView = inflater.inflate(R.layout.news_onews__fragment_news_list, container, false);
        }
        shadowLayout = (RelativeLayout) rootView.findViewById(R.id.shadow_layout);

        viewAnimator = (CmViewAnimator) rootView.findViewById(R.id.news);
        // 进度圈
        progressBar = (CmMareriaProgressBar) rootView.findViewById(R.id.news_list_progress);
        try {
            backLayout = (RelativeLayout) rootView.findViewById(R.id.news_list_back);
        } catch (Throwable throwable) {
            try {
                backLayout = (RelativeLayout) rootView.findViewById(R.id.news_list_back);
            } catch (Throwable throwable1) {
                throwable1.printStackTrace();
            }
        }
        // Tapping the back layout jumps to row 0, starts the refresh animation, and hides the
        // layout with a zero duration so it disappears at once.
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(0);
                    pullToRefreshListView.setRefreshing();
                    hideBackLayout(0);
                }
            });
        }

        refreshNotifyLayout = (LinearLayout) rootView.findViewById(R.id.news_refresh_notify);
        refreshProgressBar = (CmMareriaProgressBar) rootView.findViewById(R.id.news_refresh_progress);
        refreshNotifyView = (NewsPluginRefreshNotifyView) rootView.findViewById(R.id.refresh_notify_view);
        // The notify view starts with the empty-list text and error icon. Its button calls
        // doPullRefresh, which is ignored while isLoading is set.
        refreshNotifyView.setRefreshText(R.string.news_onews_sdk_list_empty_r1);
        refreshNotifyView.setRefreshImage(R.drawable.news_news_net_error_icon);
        refreshNotifyView.setRefreshBtnVisible(true);
        refreshNotifyView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {

            @Override
            public void onRefreshClick() {
                doPullRefresh();
            }
        });

        // 新闻列表
        pullToRefreshListView = (NewsListView) rootView.findViewById(R.id.news_list);
        // Mode.BOTH enables both pull directions, which map to loadMore and loadNewer in the
        // listener below.
        pullToRefreshListView.setMode(Mode.BOTH);
        // SDK level 9 is the first to have setOverScrollMode, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 9) {
            pullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        pullToRefreshListView.setCanLoadMore(true);
        // A pull-down calls loadMore, whose result is prepended by onOlderLoaded, unless a
        // cache-triggered refresh is still pending. A pull-up or scroll-to-end calls loadNewer,
        // whose result is appended by onNewerLoaded.
        pullToRefreshListView.setOnLoadListener(new OnLoadListener() {

            @Override
            public void onPullDownRefresh() {
                if (!isLoadingMore) {
                    loadMore();
                }
            }

            @Override
            public void onPullUpLoad() {
                loadNewer();
            }

            @Override
            public void onScrollToEnd() {
                loadNewer();
            }
        });

        // The footer click only reacts when there is no network: it shows the throttled toast if
        // the fragment is visible to the user.
        pullToRefreshListView.setLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMoreClick() {
                // 处理加载更多点击
                if (!NetworkUtils.isNetworkAvailable(AppEnvUtils.getAppContext())) {
                    Context context = AppEnvUtils.getAppContext();
                    if (context != null && context.getResources() != null) {
                        String tips = context.getResources().getString(R.string.news_nv_error_net_not_connect);
                    }
                    if (userVisible) {
                        ToastUtils.showThrottled("未连接网络，请稍后重试", System.currentTimeMillis());
                    }
                }
            }
        });

        pullToRefreshListView.setOnScrollListener(new ScrollListener());

        // The inner ListView receives item clicks and appearance settings, while paging stays on
        // the pull-to-refresh wrapper.
        listView = pullToRefreshListView.getRefreshableView();

        // 设置点击事件
        listView.setOnItemClickListener(new ItemClickListener());

        listView.setSelector(R.drawable.onews_sdk_drawable_transparent);
        listView.setDivider(null);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.news_onews__pulltorefresh_foot_view, null);
        pullToRefreshListView.setLoadMoreView(view);

        // markStart is called before any request is issued, so the buffer's start precedes the
        // first load.
        dataLoader = new ReportBuffer(scenario); // 统计
        dataLoader.markStart();
        // Whether rows show images is read once from PrefsStore when the adapter is created.
        newsView = new NewsFeedAdapter(getContext(), listView, PrefsStore.getInstance(getContext()).isShowImage(),
                dataLoader);
        newsView.setShowDislike(true);
        newsView.setListener(this);
        pullToRefreshListView.setAdapter(newsView);

        // Starts on the list child. loaded must be true before loadIfVisible runs, because that
        // method requires it.
        viewAnimator.setDisplayedChild(2);
        loaded = true;// 记录初始化完成
        if (FeatureFlags.shouldLoadOnCreate()) {
            loadIfVisible();
        }
        // isHidden starts false, so this call sets it true and moves the back layout to
        // -hideOffset with no visible animation.
        hideBackLayout(0);
        return rootView;
    }

    /**
     * Calling loadIfVisible after super means a fragment that becomes visible after onCreateView
     * starts its first load here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    /**
     * fragment resume
     */
    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        animateBackLayout(false, 0);

        if (newsView != null) {
            newsView.setExpanded(false);
        }
        releaseInvisible();
    }

    /**
     * Hides the back layout over 150 ms when it exists, expands the adapter, then calls
     * resumeAdapter.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        if (backLayout != null) {
            hideBackLayout(150);
        }
        if (newsView != null) {
            newsView.setExpanded(true);
        }
        resumeAdapter();
    }

    @Override
    public void onRefresh() {
        loadIfVisible();
    }

    /**
     * Loads only when initialized, not yet loaded and visible. pendingLoad is set before the
     * request, so repeated visibility changes or onRefresh calls do not reload.
     */
    private void loadIfVisible() {
        if (Logger2.debugEnabled && scenario != null) {
            Logger2.logNewsList("isInitialize  " + loaded + "  isLoadFirst " + pendingLoad + "  isVisibleToUser "
                    + userVisible);
        }
        if (loaded && !pendingLoad && userVisible) { // 已初始化、未加载过、用户可见
            if (newsView != null) {
                // Old rows are cleared first, so the loading child (0) is shown over an empty
                // adapter.
                newsView.clearItems();
            }

            pendingLoad = true;// 标记已加载

            viewAnimator.setDisplayedChild(0);// 加载图标出现
            loadFirstPage();
            if (scenario != null) {
                Logger2.logNewsList("mScenario type  " + (int) scenario.getTertiary());
            }
        }
    }

    /**
     * Ignored while a first-page or pull-down request runs. Otherwise it swaps the notify text for
     * the small spinner and reloads page one.
     */
    private void doPullRefresh() {
        if (isLoading) {
            return;
        }

        refreshNotifyLayout.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);
        refreshProgressBar.startProgress();
        loadFirstPage();
    }

    /**
     * Undoes doPullRefresh's spinner; it is called whenever the list or empty view is finally
     * shown.
     */
    private void showRefreshDone() {
        refreshNotifyLayout.setVisibility(View.VISIBLE);
        refreshProgressBar.setVisibility(View.GONE);
        refreshProgressBar.stopProgress();
    }

    /**
     * 刷新广告位置
     *
     * @param item
     */
    private void refreshItem(final AdNewsItem item) {
        if (listView != null && newsView != null) {
            int firstVisibleIndex = listView.getFirstVisiblePosition();
            int lastVisibleIndex = listView.getLastVisiblePosition();
            if (newsView.containsItemInRange(item, firstVisibleIndex, lastVisibleIndex)) {
                newsView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Skips null entries and anything that is not an AdNewsItem. Only ad items whose native ad is
     * still null get itemDataListener, which later redraws them on the UI thread.
     */
    private void markItemListeners(final List<FeedItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (FeedItem item : items) {
            if (item == null || !(item instanceof AdNewsItem)) {
                continue;
            }
            AdNewsItem adItem = (AdNewsItem) item;
            if (adItem.getNativeAd() == null) {
                adItem.setListener(itemDataListener);
            }
        }
    }

    /**
     * Handles every first-page result. Items are built and filtered on the calling thread, and all
     * view changes are posted to uiHandler.
     */
    public void onNewsLoaded(final ResultBase result) {
        if (isActivityGone()) {
            return;
        }

        updateLastNewsId(result);
        reportResultConsuming(result);

        final List<FeedItem> items = newsView.filterNewItems(
                NewsItemFactory.buildItems(result, exposureStats, true, (byte) 1, itemFactory));

        markItemListeners(items);

        if (newsView == null || viewAnimator == null) {
            return;
        }

        // Example: a CacheResult from cache with 5 items shows those rows, sets isLoadingMore,
        // clears hasNewData and starts the refresh indicator. The LoadResult that follows is then
        // applied after 1000 ms instead of 0.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (result instanceof CacheResult) {
                    newsView.setItems(items);
                    // hasNewData records whether this result produced any rows; deferNewsUpdate
                    // reads it to report list timing only once.
                    if (items == null || items.size() == 0) {
                        hasNewData = false;
                    } else {
                        hasNewData = true;
                    }
                    showListIfNotEmpty();
                    if (((CacheResult) result).isFromCache()) {
                        if (items != null && !items.isEmpty()) {
                            isLoadingMore = true;
                            hasNewData = false;
                            pullToRefreshListView.setRefreshing();
                        }
                    }
                    if (hasNewData) {
                        ConsumingTimeReport.reportListConsuming(loadStartTime, (byte) 1);
                    }
                } else if (result instanceof LoadResult) {
                    deferNewsUpdate(result, items, isLoadingMore ? 1000 : 0);
                }
            }
        });
    }

    /**
     * 上报首次加载的耗时
     */
    private void reportResultConsuming(ResultBase result) {
        if (result != null && result.getItems() != null) {
            if (result instanceof CacheResult) {
                if (result.getItems() != null && result.getItems().size() != 0) {
                    hasCachedData = true;
                } else {
                    hasCachedData = false;
                }
                if (((CacheResult) result).isFromCache() && result.getItems() != null
                        && !result.getItems().isEmpty()) {
                    hasCachedData = false;
                }
                if (hasCachedData) {
                    ConsumingTimeReport.reportWebConsuming(loadStartTime, (byte) 1);
                }
            } else if (result instanceof LoadResult && result.replace && !hasCachedData) {
                ConsumingTimeReport.reportWebConsuming(loadStartTime, (byte) 1);
            }
        }
    }

    /**
     * Runs on uiHandler after the delay, so a cached list stays on screen at least that long
     * before being replaced.
     */
    private void deferNewsUpdate(final ResultBase result, final List<FeedItem> items, long delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a replacing result swaps the rows; any other LoadResult leaves the current
                // list and just finishes the pending refresh.
                if (result.replace) {
                    newsView.setItems(items);
                    if (!hasNewData) {
                        ConsumingTimeReport.reportListConsuming(loadStartTime, (byte) 1);
                    }
                }
                // Ends the refresh started in onNewsLoaded for cached data. The -100 refresh event
                // is posted only when the new page had items, and scenario must be non-null here.
                if (isLoadingMore) {
                    pullToRefreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    if (items != null && !items.isEmpty()) {
                        EventDispatcher.postRefresh(-100, scenario.getTertiary());
                    }
                }

                showEmptyOrList();
            }

        }, delay);
    }

    /**
     * Does nothing on an empty adapter. Otherwise it stops both progress indicators and switches
     * to the list child if it is not already shown.
     */
    private void showListIfNotEmpty() {
        if (newsView.getCount() > 0) {
            progressBar.stopProgress();
            showRefreshDone();
            if (2 != viewAnimator.getDisplayedChild()) {
                viewAnimator.setDisplayedChild(2);
            }
        }
    }

    /**
     * Handles pull-up results. The result must be a LoadResult or the cast throws.
     */
    public void onNewerLoaded(final ResultBase result) {
        if (isActivityGone()) {
            return;
        }

        updateLastNewsId(result);
        final LoadResult loadResult = (LoadResult) result;
        long newsTimestamp = result.getTimestamp();
        int compareResult = newsTimestamp < 1000L ? -1 : newsTimestamp == 1000L ? 0 : 1;
        ConsumingTimeReport.reportWebConsuming(refreshStartTime, (byte) 3);

        final List<FeedItem> items = newsView.filterNewItems(
                NewsItemFactory.buildItems(result, exposureStats, false, (byte) 3, itemFactory));

        markItemListeners(items);

        if (newsView != null && pullToRefreshListView != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // One of three outcomes: isUsable completes the load and posts -1 without
                    // adding rows; isNoMoreContent disables further loading and posts 0; otherwise
                    // the filtered items are appended.
                    if (loadResult.isUsable()) {
                        pullToRefreshListView.onLoadMoreComplete(false);
                        EventDispatcher.postLoadMore(-1);
                    } else if (loadResult.isNoMoreContent()) {
                        pullToRefreshListView.onLoadMoreComplete(true);
                        pullToRefreshListView.setCanLoadMore(false);
                        EventDispatcher.postLoadMore(0);
                    } else {
                        newsView.appendItems(items);
                        pullToRefreshListView.onLoadMoreComplete(false); // 恢复可以刷新
                    }
                    ConsumingTimeReport.reportListConsuming(refreshStartTime, (byte) 3);

                }
            }, 0);
        }
    }

    /**
     * 记录最后一条新闻的序号
     */
    private void updateLastNewsId(ResultBase result) {
        // Reads the seq of the last item; null or empty results leave the previous value.
        if (result != null && result.getItems() != null && !result.getItems().isEmpty()) {
            lastNewsId = result.getItems().get(result.getItems().size() - 1).getSeq();
        }
    }

    /**
     * Handles pull-down results. It casts to LoadResult like onNewerLoaded, and always calls
     * onRefreshComplete whichever branch runs.
     */
    public void onOlderLoaded(final ResultBase result) {
        if (isActivityGone()) {
            return;
        }

        ConsumingTimeReport.reportWebConsuming(loadMoreStartTime, (byte) 2);

        final LoadResult loadResult = (LoadResult) result;

        final List<FeedItem> items = newsView.filterNewItems(
                NewsItemFactory.buildItems(result, exposureStats, true, (byte) 2, itemFactory));

        markItemListeners(items);

        if (newsView != null && pullToRefreshListView != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted count is -1 for isUsable (which also shows the offline toast), 0
                    // for an empty page, or the number of prepended items.
                    if (loadResult.isUsable()) {
                        EventDispatcher.postRefresh(-1, scenario.getTertiary());
                        showNetError();

                    } else if (items.isEmpty()) {
                        EventDispatcher.postRefresh(0, scenario.getTertiary());
                    } else {
                        EventDispatcher.postRefresh(items.size(), scenario.getTertiary());
                        newsView.prependItems(items);
                    }
                    pullToRefreshListView.onRefreshComplete();

                    ConsumingTimeReport.reportListConsuming(loadMoreStartTime, (byte) 2);
                }
            });
        }
    }

    /**
     * The toast appears only while the fragment is visible to the user, and ToastUtils throttles
     * it by the current time.
     */
    private void showNetError() {
        Context context = AppEnvUtils.getAppContext();

        if (context != null && context.getResources() != null) {
            String tips = context.getResources().getString(R.string.news_nv_error_net_not_connect);
        }

        if (userVisible) {
            ToastUtils.showThrottled("未连接网络，请稍后重试", System.currentTimeMillis());
        }
    }

    /**
     * Posted with zero delay, so it runs after the current UI message. An empty adapter switches
     * to child 1 and resets the notify text and icon; otherwise the list is shown.
     */
    private void showEmptyOrList() {
        if (newsView != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (newsView.getCount() == 0) {
                        progressBar.stopProgress();
                        showRefreshDone();
                        viewAnimator.setDisplayedChild(1);
                        refreshNotifyView.setRefreshText(R.string.news_onews_sdk_list_empty_r1);
                        refreshNotifyView.setRefreshImage(R.drawable.news_news_net_error_icon);

                    } else { // 如果还有老数据
                        showListIfNotEmpty();
                    }
                }
            }, 0);
        }
    }

    /**
     * Clears all three request flags, so the next load, pull-down or pull-up is no longer blocked.
     */
    @Override
    public void resetState() {
        super.resetState();
        isLoading = false;
        isRefreshing = false;
        isLoadingMore = false;
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        requestNews();
    }

    /**
     * Requests the first page with the count 20 and the current scenario. isLoading is cleared
     * only in onComplete, so doPullRefresh and loadMore stay blocked until every result has been
     * delivered.
     */
    private void requestNews() {
        NewsManager.getInstance().loadFirstPage(new ResultListener() {
            @Override
            public void onBegin() {
                loadStartTime = System.currentTimeMillis();
                isLoading = true;

                progressBar.startProgress();
            }

            @Override
            public void onResult(BaseRequest request, ResultBase result, LoadResult loadResult) {
                onNewsLoaded(result);
                reportStats(1, result);
            }

            @Override
            public void onComplete(ResultMerger merger) {
                isLoading = false;
            }
        }, 20, scenario);
    }

    /**
     * loadMoreCount is incremented even when the request is skipped because isLoading is set.
     */
    private void loadMore() {
        loadMoreCount++;
        if (isLoading) {
            return;
        }

        // Unlike requestNews, isLoading is cleared in onResult, before onOlderLoaded runs.
        NewsManager.getInstance().loadUpdatePage(new ResultListener() {
            @Override
            public void onBegin() {
                loadMoreStartTime = System.currentTimeMillis();
                isLoading = true;
            }

            @Override
            public void onResult(BaseRequest request, ResultBase result, LoadResult loadResult) {
                isLoading = false;
                onOlderLoaded(result);
                reportStats(1, result);
            }

            @Override
            public void onComplete(ResultMerger merger) {

            }
        }, 20, scenario);
    }

    /**
     * Uses its own flag, so a pull-up can run while a first-page or pull-down request is in
     * flight.
     */
    private void loadNewer() {
        loadCount++;
        if (isRefreshing) {
            return;
        }

        NewsManager.getInstance().loadUpdatePage(new ResultListener() {
            @Override
            public void onBegin() {
                refreshStartTime = System.currentTimeMillis();
                isRefreshing = true;
            }

            @Override
            public void onResult(BaseRequest request, ResultBase result, LoadResult loadResult) {
                isRefreshing = false;
                onNewerLoaded(result);
                reportStats(1, result);
            }

            @Override
            public void onComplete(ResultMerger merger) {

            }
        }, 20, scenario);
    }

    /**
     * Assumes the adapter exists; it is created in onCreateView.
     */
    @Override
    protected void onClearOfflineEvent() {
        super.onClearOfflineEvent();
        newsView.resetReadCounts();
    }

    /**
     * Events may arrive on any thread and are handled on the UI thread; getActivity must be
     * non-null when this is called.
     */
    @Override
    public void onEvent(final BaseEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEventInUiThread(event);
            }
        });
    }

    @Override
    public void onConfirm() {
        if (shadowLayout != null) {
            shadowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
        if (shadowLayout != null) {
            shadowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Invoked from refreshContent; it does nothing until both the adapter and list exist.
     */
    private void resumeAdapter() {
        if (newsView != null && listView != null) {
            newsView.pauseAds();
        }
    }

    /**
     * Called when touch scrolling starts, passing the currently visible range to hideAdsInRange.
     */
    private void preloadVisible() {
        if (newsView != null && listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            newsView.hideAdsInRange(firstVisiblePosition, lastVisiblePosition); // 'hide'
        }
    }

    /**
     * Called for idle and fling scroll states and on resume, passing the visible range to
     * showAdsInRange.
     */
    private void releaseInvisible() {
        if (newsView != null && listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            newsView.showAdsInRange(firstVisiblePosition, lastVisiblePosition); // 'show'
        }
    }

    /**
     * 当前滚动条的基准line
     */
    private int curScrollLine = 0;// 注意：相对值
    /**
     * Lets showBackLayout and hideBackLayout start an animation only on a real state change, so
     * repeated scroll callbacks do not restart it.
     */
    private boolean isHidden = false; // 标记当前view的状态

    /**
     * 列表滚动时控制返回按钮的显示与隐藏
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * The previous callback's first visible position; it starts at 0.
         */
        private int lastFirstVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // 滚动停止以后，隐藏button
            if (scrollState == SCROLL_STATE_IDLE) {
                // Stopping on row 0 or 1 hides the layout at once; stopping elsewhere schedules
                // the 5-second idle hide.
                if (lastFirstVisibleItem == 1 || lastFirstVisibleItem == 0) {
                    hideBackLayout(150);
                } else {
                    scheduleIdleRunnable();
                }
            }

            // Touch scrolling hides ads in the visible range; every other state shows them again.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                preloadVisible();
            } else {
                releaseInvisible();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 列表上滑,有向下的位移
            if (lastFirstVisibleItem < firstVisibleItem && firstVisibleItem != 1) {
                hideBackLayout(150);
            } else if (lastFirstVisibleItem > firstVisibleItem) {
                // 列表下拉
                if (lastFirstVisibleItem > 20) {
                    if (curScrollLine == 0) {
                        curScrollLine = lastFirstVisibleItem; // 滚动线的起点位置
                    }
                    if (curScrollLine - firstVisibleItem > 2) {
                        // 如果控制变量当前的状态是隐藏，下拉时设置显示；
                        showBackLayout(150);
                    } else if (curScrollLine - firstVisibleItem < 0) {
                        // 继续下滑，换基准点
                        curScrollLine = 0;
                    }
                }
            }
            // Being at or passing through rows 0 and 1 always hides the layout, overriding the
            // show above.
            if (lastFirstVisibleItem == 1 || lastFirstVisibleItem == 0 || firstVisibleItem == 1 || firstVisibleItem == 0) {
                hideBackLayout(150);
            }

            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * 46 dp converted to pixels once at class initialization; it is the distance the layout
     * travels out of view.
     */
    private static final int hideOffset = ScreenUtils.dpToPx(46);

    /**
     * Holds the most recent animator; each call replaces it.
     */
    private ObjectAnimator offsetAnimator;

    /**
     * 显示返回按钮
     */
    private void showBackLayout(long duration) {
        if (isHidden) {
            isHidden = false;
            curScrollLine = 0;
            animateBackLayout(true, duration);
        }
    }

    /**
     * 隐藏返回按钮
     */
    private void hideBackLayout(long duration) {
        if (!isHidden) {
            isHidden = true;
            curScrollLine = 0;
            animateBackLayout(false, duration);
        }
    }

    /**
     * 返回按钮的位移动画
     * show:0 hide:-hideOffset
     */
    private void animateBackLayout(boolean show, long duration) {
        if (backLayout == null) {
            return;
        }

        if (show) {
            offsetAnimator = ObjectAnimator.ofFloat(backLayout, "translationY", (float) -hideOffset, (float) 0);
        } else {
            offsetAnimator = ObjectAnimator.ofFloat(backLayout, "translationY", (float) 0, (float) -hideOffset);
        }
        offsetAnimator.setDuration(duration);
        offsetAnimator.start();
    }

    // 滚动停止5s后隐藏button
    private void scheduleIdleRunnable() {
        // Removing the pending runnable first means only the latest stop's 5-second timer fires.
        uiHandler.removeCallbacks(idleRunnable);
        uiHandler.postDelayed(idleRunnable, 5000);
    }

    /**
     * Hides over 1000 ms, but only while the activity is still present.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isActivityGone())
                hideBackLayout(1000);
        }
    };

    /**
     * Unregisters from EventManager before super.onDestroy, then calls resumeAds if the adapter
     * was created.
     */
    @Override
    public void onDestroy() {
        EventManager.getInstance().removeListener(this);
        super.onDestroy();
        if (newsView != null) {
            newsView.resumeAds();
        }
    }

    // ========== 实现主题切换 Start ==========
    @Override
    protected void onNightModeChanged(NightModeChangedEvent nightModeEvent) {
        if (newsView != null) {
            newsView.notifyDataSetChanged();
        }
    }

    // ========== 实现主题切换 End ==========

    // ==============DBG count start===============//
    @Override
    public int getTitleResId() {
        return newsView == null ? 0 : newsView.clearCachedItems();
    }

    @Override
    public int getContentResId() {
        return newsView == null ? 0 : newsView.takeClassCount();
    }

    public int getAdCount() {
        return newsView == null ? 0 : newsView.takeAdCacheCount();
    }

    public int getShownCount() {
        return newsView == null ? 0 : newsView.takeClickCount();
    }

    public void reloadAdapter() {
        if (newsView != null) {
            newsView.resetFlag();
        }
    }

    public boolean hasAds() {
        return newsView == null ? false : newsView.isFlagSet();
    }

    /**
     * 上报
     */
    private void reportStats(int action, ResultBase resultBase) {
        if (resultBase == null) {
            return;
        }
        // 是否有更新
        int pullState = 2;
        if (resultBase instanceof LoadResult && ((LoadResult) resultBase).isSuccess()) {
            pullState = 1; // 1-有更新
        }
        ONewsScenario oNewsScenario = resultBase.getScenario();
        // 场景类型
        byte newsType = 0;
        if (oNewsScenario != null) {
            newsType = resultBase.getScenario().getTertiary();
        }

        // 新闻资讯总数
        int newsCount = 0;
        List<NewsItem> list = resultBase.getItems();
        // Counts non-null items whose content type is not the string "0x40". Example: 10 items
        // with one null and two of that type give 7.
        for (NewsItem newsItem : list) {
            if (newsItem == null) {
                continue;
            }
            // 去掉广告
            if (!"0x40".equals(newsItem.getContentType())) {
                newsCount++;
            }
        }
        DownloadReport downloadReport = new DownloadReport();
        downloadReport.setAction(action).setPullState(pullState).setNewsCount(newsCount).setNewsType(newsType)
                .report();
    }

    /**
     * Ad callbacks may arrive off the UI thread, so the redraw is run through the activity. It is
     * skipped when the item is null or the fragment is detached.
     */
    private AdNewsItem.AdLoadListener itemDataListener = new AdNewsItem.AdLoadListener() {

        @Override
        public void onAdReady(final AdNewsItem adNewsItem) {
            if (adNewsItem == null) {
                return;
            }

            Activity containerActivity = NewsListFragment.this.getActivity();
            if (containerActivity == null) {
                return;
            }
            containerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(adNewsItem);
                }
            });

        }
    };

}
