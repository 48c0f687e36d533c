/*
 * Shows one news article in a WebView that every instance shares through a static field, then adds
 * a top ad and a list of related news with ads mixed in, and reports reading and exposure stats.
 * The fragment reads its article and scenario from its arguments and attaches the pooled WebView.
 * It then either injects an article the WebView already holds through the WebviewHelper bridge, or
 * fetches the detail from NewsManager first. Both paths send message 1003 to UiHandler a second
 * later, which loads the ad and the related news; related results return as message 1002 and are
 * drawn on the main thread. Scrolling yields a read percentage that only rises and marks related
 * items as shown; onPause and onDestroy send those marks, clicks and the percentage on.
 */
package com.cm.content.onews.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cm.content.browser.BrowserLauncher;
import com.cm.content.newsplugin.news.report.InfoFlowReport;
import com.cm.content.onews.card.CardEvent;
import com.cm.content.onews.card.CardDisplayEvent;
import com.cm.content.onews.icon.NetworkUtils;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.icon.ScreenUtils;
import com.cm.content.onews.detail.webpool.DetailWebviewPool;
import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.service.LocalServiceSdk;
import com.cm.content.onews.stats.StatsCache;
import com.cm.content.onews.theme.ThemeHelper;
import com.cm.content.onews.ui.DetailWebview;
import com.cm.content.onews.ui.ObservableScrollView;
import com.cm.content.onews.ui.ScrollListener;
import com.cm.content.onews.ui.WifiNewsOnePageDetailActivity;
import com.cm.content.onews.ui.widget.ONewsSdkRelatedView;
import com.cm.content.onews.view.NewsReporter;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.device.OemAdGate;
import com.special.news.NewsManager;
import com.special.news.R;
import com.special.news.base.BaseRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.callback.ResultListener;
import com.special.news.channel.AppEnvUtils;
import com.special.news.event.BaseEvent;
import com.special.news.event.DisplayAdEvent;
import com.special.news.event.DisplayNewsEvent;
import com.special.news.event.EventDispatcher;
import com.special.news.event.NightModeChangedEvent;
import com.special.news.event.WebViewFontStyleEvent;
import com.special.news.event.WebViewHeightEvent;
import com.special.news.event.WebViewImageEvent;
import com.special.news.event.WebViewRelatedEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;
import com.special.news.storage.NewsRepository;
import com.special.utils.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailFragment extends BaseNewsFragment implements ScrollListener {
    /**
     * Set by a DisplayAdEvent so that onResume can show the ad layout again after the fragment
     * comes back.
     */
    private boolean adVisible = false;
    /**
     * Gates both the related-news report in onPause and the read-percentage report in onDestroy.
     */
    protected boolean shouldReport = true;
    public boolean getShouldReport() {
        return shouldReport;
    }

    protected int fontSizeLevel;

    private boolean destroyed = false;

    protected String relatedContentId;
    private String relatedUpack;
    private String sourceId = "";
    private String newsId;
    /**
     * Keyed by content id, so an item is stored once however often it is marked.
     * collectAndClearNews later nulls the values but keeps the keys, which stops an item from
     * entering a report twice.
     */
    private Map<String, NewsItem> shownRelatedNews = new HashMap<>();
    private Map<String, NewsItem> clickedRelatedNews = new HashMap<>();
    /**
     * Written from the related-news callback and copied under its own lock in revealRelatedNews,
     * so scroll handling never iterates it while a new result replaces it.
     */
    private List<NewsItem> newsList = Collections.synchronizedList(new ArrayList<NewsItem>(10));

    private String referId = "";
    private String referUrl = "";

    private WifiNewsOnePageDetailActivity activity;

    /**
     * Created in initViews on the thread that runs onCreateView, so work posted to it from network
     * callbacks runs there.
     */
    protected UiHandler handler;

    public static class UiHandler extends Handler {
        /**
         * Weak, so a message still queued after the fragment is gone finds null and is dropped
         * instead of keeping the fragment alive.
         */
        private final WeakReference<NewsDetailFragment> activityRef;

        public UiHandler(NewsDetailFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsDetailFragment instance = activityRef.get();
            if (instance == null) {
                return;
            }

            switch (msg.what) {
                // related news loaded
                case 1002: {
                    if (msg.obj != null) {
                        try {
                            // msg.obj is the trimmed list built in fetchRelatedNews, at most ten
                            // items.
                            instance.renderRelatedNews((List<NewsItem>) msg.obj);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                // article finished loading
                case 1003: {
                    // Sent by scheduleFinishLoading one second after the article is injected, so
                    // the ad and related requests start only after the article content.
                    instance.showContent();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Stays -1 until updateReadProgress first sees a measured page. It is then fixed at the
     * content height divided by 101 and is not recomputed for the fragment's lifetime.
     */
    private int pageHeightUnit = -1;
    /**
     * -1 means no progress has been measured yet; onDestroy uses that to force one measurement
     * before reporting.
     */
    private int readProgress = -1;

    private boolean showAllReady;
    protected RelativeLayout adLayout;
    protected View rootContainer;
    protected LinearLayout sharedLayout;
    protected LinearLayout relateRootLayout;
    protected LinearLayout relatedNewsLayout;
    protected View spaceHolder;
    private WebviewHelper jsBridge;
    /**
     * True when pageState is 4 or the image preference is on. It drives both the ad loads and the
     * image mode passed to the bridge and to each related view.
     */
    private boolean showAd;

    protected boolean adShown;
    /**
     * Static, so a fragment that replaces another takes over the same WebView; it is filled from
     * DetailWebviewPool only while null.
     */
    private static DetailWebview webView;
    private Bundle savedState;
    private ObservableScrollView rootLayout;
    private LinearLayout webViewLayout;
    private int scrollPosition;
    private long startTime2;

    /**
     * Packs everything into the argument bundle under the ":"-prefixed keys that onCreate reads
     * back, so the values survive fragment re-creation.
     */
    public static NewsDetailFragment newInstance(NewsItem news, ONewsScenario scenario, int pageState, String relatedContentId, String relatedUpack) {
        NewsDetailFragment fragment = new NewsDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(":scenario", scenario);
        args.putInt(":from", pageState);
        args.putSerializable(":news", news);
        args.putString(":related_contentid", relatedContentId);
        args.putString(":related_upack", relatedUpack);

        fragment.setArguments(args);
        return fragment;
    }

    protected DetailWebview getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageState = bundle.getInt(":from");
            newsModel = (NewsItem) bundle.getSerializable(":news");
            scenario = (ONewsScenario) bundle.getParcelable(":scenario");
            relatedContentId = bundle.getString(":related_contentid");
            relatedUpack = bundle.getString(":related_upack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_onews__fragment_news_detail, container, false);

        rootLayout = (ObservableScrollView) view.findViewById(R.id.root_layout);
        rootLayout.setScrollViewListener(this);
        rootContainer = view.findViewById(R.id.root_container);
        webViewLayout = (LinearLayout) view.findViewById(R.id.webviewLayout);
        adLayout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        sharedLayout = (LinearLayout) view.findViewById(R.id.shared_layout);
        relateRootLayout = (LinearLayout) view.findViewById(R.id.relate_root_layout);
        relatedNewsLayout = (LinearLayout) view.findViewById(R.id.relatednews_layout);
        spaceHolder = view.findViewById(R.id.spaceholder);

        // For example, pageState 4 shows ads even with images turned off, while any other state
        // follows the stored preference.
        showAd = (4 == pageState ||
                PrefsStore.getInstance(getContext()).isShowImage());

        relateRootLayout.setVisibility(View.GONE);

        sharedLayout.setVisibility(View.GONE);

        spaceHolder.setVisibility(View.GONE);
        // initViews must run before loadNewsData and displayNews, because both use the bridge and
        // the handler that it creates.
        initViews();
        loadNewsData();
        displayNews(newsModel);

        return view;
    }

    protected void displayNews(NewsItem news) {
        // A display request for an article other than this fragment's is ignored, which matters
        // because display events are broadcast to every listening fragment.
        if (!newsModel.getContentId().equals(news.getContentId())) {
            return;
        }
        // Until the pooled page is ready the request is posted again as a DisplayNewsEvent, which
        // onEventInUiThread hands back to this method, so the display retries until the page can
        // accept it.
        if (getWebView() == null || !getWebView().isPageReady()) {
            EventDispatcher.postDisplayNews(news);
            return;
        }
        jsBridge.cleanupIfSame(newsModel.getContentId());
        jsBridge.setFontSize(fontSizeLevel);
        setHtml();
    }

    private void initViews() {
        // Obtains the shared WebView first, because attachWebView and the bridge constructor both
        // read it.
        setupWebView();
        attachWebView();
        handler = new UiHandler(this);
        jsBridge = new WebviewHelper(getActivity(), getWebView(), handler);
    }

    private void loadNewsData() {
        newsId = newsModel.getContentId();
        // Fetches the WebView again in case it was cleared since initViews, then tags it with this
        // article so later callbacks can check they still match.
        if (getWebView() == null) {
            setupWebView();
        }
        if (getWebView() != null) {
            getWebView().setONews(newsModel);
        }
        sourceId = "";
        fontSizeLevel = PrefsStore.getInstance(AppEnvUtils.getAppContext()).getFontSize();
        startTime2 = System.currentTimeMillis();
    }

    protected void setupWebView() {
        if (webView == null) {
            Logger2.logNewsDetail("[setupWebView] get from pool");
            // The pool supplies the WebView only on first use; later instances reuse the static
            // reference until onDestroy clears it.
            webView = DetailWebviewPool.getInstance().obtainWebView();
        } else {
            Logger2.logNewsDetail("[setupWebView] already has");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, which turns off related-item navigation, the extra
        // tag and the read-time and share values sent in onDestroy.
        if (context instanceof WifiNewsOnePageDetailActivity) {
            activity = (WifiNewsOnePageDetailActivity) context;
        }
    }

    private void setHtml() {
        spaceHolder.setVisibility(View.GONE);
        // The bridge is set up for language, display, image mode and night mode before any content
        // goes in, so the injected article renders with those settings.
        EventDispatcher.postReadState(false);
        jsBridge.setLanguage2();
        jsBridge.displayNewDiv(true);
        jsBridge.setImgMode(showAd);
        jsBridge.setDefineMode2(ContentManager.INSTAMCE.isDefineMode());
        Logger2.logNewsDetail(("setHtml isArticleReady=" + getWebView().hasArticle()));
        // Takes the network path when the WebView holds no article body yet; otherwise the content
        // already there is injected at once.
        if (getWebView() == null || !getWebView().hasArticle()) {
            fetchNews(newsId, scenario);
        } else {
            jsBridge.loadImageTitle();
            jsBridge.setArticleContent(newsId);
            jsBridge.updateReadSource();
            // Both branches end by posting DisplayAdEvent and scheduling message 1003, so the ad
            // layout and the related list follow either path in the same way.
            EventDispatcher.postDisplayAd();
            scheduleFinishLoading();
        }
    }

    protected void scheduleFinishLoading() {
        UiHandler handler = this.handler;
        if (handler != null) {
            // Delayed by 1000 ms; a null handler means the view was never set up, and then nothing
            // further loads.
            handler.sendEmptyMessageDelayed(1003, 1000L);
        }
    }

    private void fetchNews(String newsId, ONewsScenario scenario) {
        // The callback may run off the main thread, so every UI step inside it goes through
        // handler.post.
        ResultListener listener = new ResultListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(BaseRequest request, ResultBase resultBase, LoadResult loadResult) {
                try {
                    if (loadResult.isUsable()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String noNetwork = Strings.getString(getContext(), R.string.news_onews_sdk_no_network);
                                showErrorMessage(noNetwork);
                                EventDispatcher.postReload();
                            }
                        });
                    } else {
                        // Only the first item of the response is used as the article detail.
                        NewsItem data = loadResult.data.getItems().get(0);
                        applyFetchedNews(data, loadResult);
                    }
                } catch (Exception e) {
                    // Any exception while handling the result, such as an empty item list,
                    // triggers a reload request and a no-network toast.
                    EventDispatcher.postReload();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String noNetwork = Strings.getString(getContext(), R.string.news_onews_sdk_no_network);
                            showErrorMessage(noNetwork);
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(ResultMerger merger) {

            }
        };

        NewsManager.getInstance()
                .loadDetail(listener, "", scenario, pageState, newsId);
    }

    private void applyFetchedNews(NewsItem data, final LoadResult loadResult) {
        String contentId = data.getContentId();
        // The shared WebView may already show another article by the time the response arrives;
        // then the data is dropped and a reload is posted instead of overwriting it.
        if (!getWebView().getONews().getContentId().equals(contentId)) {
            EventDispatcher.postReload();
            return;
        }
        newsModel.setBody(data.getBody());
        newsModel.setHeadImage(data.getHeadImage());
        newsModel.setBodyImages(data.getBodyImages());
        newsModel.setTitle(data.getTitle());
        newsModel.setImages(data.getImages());
        newsModel.setOriginalUrl(data.getOriginalUrl());
        newsModel.setUrl(data.getUrl());
        newsModel.setPubTime(data.getPubTime());
        newsModel.setSource(data.getSource());
        newsModel.setSummary(data.getSummary());
        newsModel.setAuthor(data.getAuthor());
        newsModel.setCategories(data.getCategories());
        newsModel.setComments(data.getComments());
        newsModel.setEroticScore(data.getEroticScore());
        newsModel.setNewsScore(data.getNewsScore());
        newsModel.setContentType(data.getContentType());
        newsModel.setCpid(data.getCpid());
        // An existing CPack is kept and the fetched one fills it only when empty.
        if (TextUtils.isEmpty(newsModel.getCPack())) {
            newsModel.setCPack(data.getCPack());
        }
        // Tags the WebView with the updated item so the bridge calls below read the new body.
        getWebView().setONews(newsModel);
        // For pageState 4 the response scenario's hex id becomes sourceId, which goes into
        // onDestroy's report; any other state resets it to empty.
        if (pageState == 4) {
            sourceId = loadResult.data.getScenario().getHexId();
            WifiNewsOnePageDetailActivity activity = this.activity;
            if (activity != null) {
                activity.setExtraTag(loadResult.data.getScenario().getHexId());
                this.activity.setNewsData(newsModel.getContentType());
            }
            NewsReporter.reportDisplayWithFallback(sourceId, newsModel);
        } else {
            sourceId = "";
        }
        // The bridge calls touch the WebView, so they are posted to the handler's thread instead
        // of running in the network callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                jsBridge.loadImageTitle();
                jsBridge.setArticleContent(newsId);
                jsBridge.updateReadSource();
                EventDispatcher.postDisplayAd();
                scheduleFinishLoading();
            }
        });
    }

    private void showContent() {
        // Runs from message 1003: the top ad request, the related request and revealing the ad
        // container.
        loadAd();
        fetchRelatedNews();
        revealAdLayout();
    }

    private void fetchRelatedNews() {
        com.special.news.callback.ResultListener listener = new com.special.news.callback.ResultListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(BaseRequest request, ResultBase resultBase, LoadResult loadResult) {

                // resultBase is read here before its null check further down, so that check guards
                // only the refer fields.
                List<NewsItem> items = resultBase.getItems();
                int size = items.size();
                if (newsList != null) newsList.clear();
                // at most 10 related news are kept
                if (size > 10) {
                    size = 10;
                }

                if (items.size() > size) {
                    try {
                        // Copied into a new list, so the message and newsList do not hold a view
                        // of the response's list.
                        items = new ArrayList<>(items.subList(0, size));
                    } catch (ConcurrentModificationException e) {
                    }
                }
                if (newsList != null) newsList.addAll(items);
                // Rendering is handed to UiHandler as message 1002 because this callback may not
                // be on the main thread.
                Message message = Message.obtain();
                message.obj = items;
                message.what = 1002;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                // For pageState 4 referUrl and referId come from the response; otherwise they come
                // from the stored header of the default scenario for the request's tertiary id.
                // referId is later passed on when a related item is opened and when the batch is
                // reported.
                if (resultBase != null && resultBase.getNewsType() != null) {
                    if (pageState == 4) {
                        referUrl = resultBase.getNewsType().getStime();
                        referId = resultBase.getNewsType().getUpack();
                    } else {
                        ResponseHeader header = NewsRepository.getInstance()
                                .queryHeader(ONewsScenario.createDefault(request.getScenario().getTertiary()));
                        referUrl = header.getStime();
                        referId = header.getUpack();
                    }
                }
            }

            @Override
            public void onComplete(ResultMerger merger) {

            }
        };

        NewsManager.getInstance()
                .loadChannelNews(listener, this.scenario, this.newsModel);
    }

    private void showErrorMessage(String message) {
        // Only a WifiNewsOnePageDetailActivity host can show the toast, so any other host shows
        // nothing.
        if (isActivityGone() == false) {
            FragmentActivity activity = getActivity();
            if (activity instanceof WifiNewsOnePageDetailActivity) {
                ((WifiNewsOnePageDetailActivity) activity).showToast(message);
            }
        }
    }

    public ObservableScrollView getScrollView() {
        return rootLayout;
    }

    @Override
    protected void onNightModeChanged(NightModeChangedEvent event) {
        super.onNightModeChanged(event);
        setAdBackground();
        WebviewHelper jsBridge = this.jsBridge;
        if (jsBridge != null) {
            jsBridge.setDefineMode2(ContentManager.INSTAMCE.isDefineMode());
        }
        applyTheme();
        refreshRelatedViews();
    }

    private void refreshRelatedViews() {
        if (relatedNewsLayout != null) {
            int contentCount = relatedNewsLayout.getChildCount();

            View contentView;
            // Dividers and ad views in the same layout are skipped by the instanceof check.
            for (int i = 0; i < contentCount; i++) {
                contentView = relatedNewsLayout.getChildAt(i);
                if (contentView instanceof ONewsSdkRelatedView) {
                    ((ONewsSdkRelatedView) contentView).updateTextColors();
                }
            }
        }
    }

    private void applyTheme() {
        if (rootContainer != null) {
            rootContainer.setBackgroundColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_background_normal_white));
            ((TextView) rootContainer.findViewById(R.id.relate_title))
                    .setTextColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_font_normal_black));
        }
    }

    private void setAdBackground() {
        adLayout.setBackgroundColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_background_normal_white));
    }

    private void showAdLayout() {
        adVisible = true;
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called on every scroll change, and once from onDestroy when no scroll ever happened.
     */
    private void updateReadProgress() {
        if (getWebView() == null) {
            return;
        }
        if (rootLayout == null) {
            return;
        }
        int webViewContentHeight = getWebView().getContentHeight();
        // The content height is scaled by the zoom factor to get on-screen pixels, for example
        // 2000 × 1.5 = 3000.
        float webViewHeight = webViewContentHeight * getWebView().getScale();
        int scrollY = rootLayout.getScrollY();

        int screenHeight = ScreenUtils.getScreenHeight();
        if (readProgress < 100) {
            // A page not yet measured gives no progress, which avoids dividing by a zero height.
            if (webViewHeight == 0) return;
            if (pageHeightUnit <= 0) {
                // For example, a content height of 2000 gives 2000 / 101 = 19 as the unit.
                pageHeightUnit = webViewContentHeight / (1 + 100);
            }
            // For example, scrollY 1200 plus a screen of 1800 over a height of 3000 gives 100;
            // scrollY 0 gives 60.
            int percent = Math.min(100, (int) ((scrollY + screenHeight) * 100.0f / webViewHeight));
            // readProgress only rises. A percent over 100 is clamped to 100, so a jump from
            // 95 to 105 sets it to 100.
            if (readProgress < percent) {
                if (percent <= 100) {
                    readProgress = percent;
                    revealRelatedNews();
                }
            }
        }
    }

    // marks related news as shown once the read progress reaches the end of the page
    private void revealRelatedNews() {
        // The list is copied under its lock, then used outside it, so a concurrent refill cannot
        // change it mid-loop.
        List<NewsItem> items;
        synchronized (newsList) {
            items = new ArrayList<>(newsList);
        }
        int size = items.size();
        float progress = readProgress;
        // Maps progress onto the 0..pageHeightUnit range. With unit 19 and 10 items the threshold
        // is 19 − 10 = 9. At 47% the index is 8, so nothing is marked; at 50% it is 9, so only the
        // first item is marked; at 100% it is 19, so all ten are marked. Items are marked in list
        // order as reading nears the end.
        int index = (int) (progress * pageHeightUnit * 1.0f / 100);
        if (index < pageHeightUnit - size) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (index >= pageHeightUnit - size + i) {
                rememberShownNews(items.get(i));
            }
        }
    }

    /**
     * Each item is followed by a divider except the last, so after the third item the layout has
     * six children; insertAdIntoList counts on that.
     */
    private synchronized void renderRelatedNews(List<NewsItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int size = list.size();
        relateRootLayout.setVisibility(View.VISIBLE);

        relatedNewsLayout.setOrientation(LinearLayout.VERTICAL);
        relatedNewsLayout.setPadding(
                ScreenUtils.dpToPx(18),
                ScreenUtils.dpToPx(0),
                ScreenUtils.dpToPx(18),
                ScreenUtils.dpToPx(0));
        for (int i = 0; i < size; i++) {
            final NewsItem item = list.get(i);
            // Built with the application context; showAd chooses whether the row shows its image.
            ONewsSdkRelatedView itemView = new ONewsSdkRelatedView(AppEnvUtils.getAppContext(), item, showAd);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click is recorded before leaving. If the host is not the expected
                    // activity, the click is recorded but nothing opens.
                    rememberClickedNews(item);
                    if (activity != null) {
                        recordNewsClick();
                        removeAdView();
                        // The shared WebView's content is cleaned before the next article opens,
                        // so the next page does not show this article's body.
                        releaseWebView();
                        activity.openRelatedNews(item, scenario, newsModel.getContentId(), referId);
                    }
                }
            });
            relatedNewsLayout.addView(itemView);

            if (i != size - 1) {
                relatedNewsLayout.addView(View.inflate(getContext(), R.layout.news_onews_fragment_related_news_list_divider, null));
            }

            // One ad slot after the third item. A second slot comes after the last item when there
            // are eight or more. A list of 3 to 7 gets only the first slot.
            if (size >= 3 && i == 2) {
                insertRelatedAd(relatedNewsLayout);
            } else if (size >= 8 && i == size - 1) {
                insertRelatedAd(relatedNewsLayout);
            }
        }

    }

    private void insertRelatedAd(LinearLayout layout) {
        if (!OemAdGate.shouldShowNewsAd()) return;
        if (null == layout) return;
        // Secondary scenarios 25 and 27 use the card position id; every other value, and a null
        // scenario, uses the plain related id. loadRelatedAds chooses the same way.
        if (scenario != null && scenario.getSecondary() == 25) {
            AdDelegate.getAdDelegate().preloadAds(ErrorCodes.KeywordCodes.RELATED_CARD_POS_ID, 0, 2, null);
        } else if (scenario != null && scenario.getSecondary() == 27) {
            AdDelegate.getAdDelegate().preloadAds(ErrorCodes.KeywordCodes.RELATED_CARD_POS_ID, 0, 2, null);
        } else {
            AdDelegate.getAdDelegate().preloadAds(ErrorCodes.KeywordCodes.RELATED_POS_ID, 0, 2, null);
        }
        loadRelatedAds(layout);
    }

    private void loadRelatedAds(final LinearLayout layout) {
        String code = scenario != null && scenario.getSecondary() == 25 ? ErrorCodes.KeywordCodes.RELATED_CARD_POS_ID
                : scenario != null && scenario.getSecondary() == 27 ? ErrorCodes.KeywordCodes.RELATED_CARD_POS_ID
                : ErrorCodes.KeywordCodes.RELATED_POS_ID;
        // insertAdIntoList first gets whatever loadAds returns directly, and again for the first
        // ad from onAdsLoaded. The null checks there drop a missing synchronous result.
        insertAdIntoList(AdDelegate.getAdDelegate().loadAds(code, new AdListener() {
            @Override
            public void onAdsLoaded(final List<AdItem> ads) {
                // The destroyed flag stops a late callback from adding views after onDestroy.
                if (handler != null && !destroyed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ads != null && ads.size() != 0) {
                                insertAdIntoList(ads.get(0), layout);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(AdPayload adPayload) {
            }
        }, false), layout);
    }

    // puts the ad at child index 6 of the related list, or after the existing ad there
    private void insertAdIntoList(AdItem adItem, LinearLayout layout) {
        // Needs at least six children, which renderRelatedNews guarantees once three items and
        // their dividers are in.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (null == layout) return;
        if (adItem == null) return;
        int count = layout.getChildCount();
        if (count != 0 && count >= 6 || count >= 19) {
            View adView = createAdView(adItem);
            if (adView == null) return;
            // Once child 6 is an AdViewPresenter, a later ad goes to the end instead: with 10
            // items (19 children) a divider goes in at 19 and the ad at 20.
            if (layout.getChildAt(6) instanceof AdViewPresenter) {
                View nextAdView = createAdView(adItem);
                if (nextAdView == null) return;
                relatedNewsLayout.addView(View.inflate(getContext(), R.layout.news_onews_fragment_related_news_list_divider, null), count);
                count++;
                layout.addView(nextAdView, count);
                return;
            }
            // Otherwise the ad takes index 6, right after the third item's divider, and gets its
            // own divider at 7.
            layout.addView(adView, 6);
            relatedNewsLayout.addView(View.inflate(getContext(), R.layout.news_onews_fragment_related_news_list_divider, null), 7);
        }
    }

    private View createAdView(AdItem adItem) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (adItem == null) {
            return null;
        }
        // The style is set before the presenter is built, so the view is created in that style.
        adItem.setStyle(2);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createAdPresenter(getContext(), adItem, null, null);
        if (presenter == null) {
            return null;
        }
        // The presenter is resumed before its view is handed out, so the view arrives already
        // active.
        presenter.resume();
        return presenter.getView();
    }

    private void rememberClickedNews(NewsItem newsItem) {
        if (newsItem == null) return;
        if (!clickedRelatedNews.containsKey(newsItem.getContentId())) {
            clickedRelatedNews.put(newsItem.getContentId(), newsItem);
        }
        // The StatsCache id is added on every click, even when the map already holds the item.
        StatsCache.getInstance().addLoadId(newsItem.getContentId());
    }

    private void rememberShownNews(NewsItem newsItem) {
        if (newsItem == null) return;
        if (!shownRelatedNews.containsKey(newsItem.getContentId())) {
            shownRelatedNews.put(newsItem.getContentId(), newsItem);
            if (Logger2.debugEnabled) {
                Logger2.logNewsDetail(String.format("关联展示新闻id  %s", newsItem.getContentId()));
            }
        }
        StatsCache.getInstance().addExposeId(newsItem.getContentId());
    }

    /**
     * Each map gives up only its non-null values, so calling this on every onPause reports each
     * shown or clicked item once.
     */
    public void reportRelatedNews() {
        NewsReporter.reportNewsBatch(scenario,
                collectAndClearNews(shownRelatedNews),
                collectAndClearNews(clickedRelatedNews),
                referId,
                newsModel.getContentId());
    }

    private List<NewsItem> collectAndClearNews(Map<String, NewsItem> newsItems) {
        List<NewsItem> items = new ArrayList<>();
        for (Map.Entry<String, NewsItem> entry : newsItems.entrySet()) {
            // The instanceof check skips values nulled by an earlier call, because null is never
            // an instance.
            if (entry.getValue() instanceof NewsItem) {
                items.add(entry.getValue());
                // Setting the value through the entry keeps the key, so rememberShownNews and
                // rememberClickedNews still find it and will not store the item again.
                entry.setValue(null);
            }
        }
        return items;
    }

    @Override
    public void onEventInUiThread(BaseEvent baseEvent) {
        // Events are dropped once the host activity is gone or before the bridge exists.
        if (!isActivityGone()) {
            if (jsBridge == null) {
                return;
            }
            if (baseEvent instanceof WebViewImageEvent) {
                WebViewImageEvent imageEvent = (WebViewImageEvent) baseEvent;
                jsBridge.requestImage(imageEvent.getImageUrl(), imageEvent.getImageTag());
            } else if (baseEvent instanceof WebViewFontStyleEvent) {
                WebViewFontStyleEvent styleEvent = (WebViewFontStyleEvent) baseEvent;
                jsBridge.setFontSize(styleEvent.getFontStyle());
            } else if (baseEvent instanceof WebViewRelatedEvent) {
                WebViewRelatedEvent relatedEvent = (WebViewRelatedEvent) baseEvent;
                jsBridge.setRelatedNews2(relatedEvent.getItem());
            } else if (baseEvent instanceof DisplayNewsEvent) {
                DisplayNewsEvent displayNewsEvent = (DisplayNewsEvent) baseEvent;
                displayNews(displayNewsEvent.getItem());
            } else if (baseEvent instanceof DisplayAdEvent) {
                showAdLayout();
            } else if (baseEvent instanceof WebViewHeightEvent) {
                if (getWebView() != null) {
                    WebViewHeightEvent heightEvent = (WebViewHeightEvent) baseEvent;
                    int height = heightEvent.getHeight();
                    // The event height is in dp; for example 600 at density 2.0 gives a 1200 px
                    // WebView the full screen width, so the outer scroll view scrolls the page.
                    getWebView().setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            ((int) ((float) height * getResources().getDisplayMetrics().density))));
                }
            } else if (baseEvent instanceof NightModeChangedEvent) {
                onNightModeChanged((NightModeChangedEvent) baseEvent);
            } else if (baseEvent instanceof CardDisplayEvent) {
                onShowAllShown();
            } else if (baseEvent instanceof CardEvent) {
                onShowAllClicked();
            }
        }
    }

    private void onShowAllClicked() {
        if (!showAllReady) {
            return;
        }

        Logger2.logWebViewHelper("[setFontStyle] : onClickedNewsDetailShowAllBtn");
    }

    private void onShowAllShown() {
        if (!showAllReady) {
            return;
        }
        Logger2.logWebViewHelper("[setFontStyle] : onShowNewsDetailShowAllBtn");
    }

    /**
     * The shared WebView may still sit inside the previous fragment's layout; that parent is
     * emptied before the view is added here.
     */
    public void attachWebView() {
        if (getWebView() != null && webViewLayout != null) {
            // Set before the parent checks, so the "show all" handlers run whenever a WebView and
            // layout exist, even when it is already attached here.
            showAllReady = true;
            ViewGroup parent = (ViewGroup) getWebView().getParent();
            // Already attached to this layout, so nothing changes, which keeps onResume from
            // reloading the view.
            if (parent != null && parent == webViewLayout) {
                return;
            }
            if (parent != null) {
                parent.removeAllViews();
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (webViewLayout != null) {
                webViewLayout.removeAllViews();
                webViewLayout.addView(getWebView(), layoutParams);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches in case another fragment took the shared WebView while this one was paused.
        attachWebView();
        if (adVisible) {
            adLayout.setVisibility(View.VISIBLE);
        }
        restoreScrollPosition();
        // The timer is restarted on each resume, so the time measured in onPause covers only the
        // latest visible period.
        startTime2 = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();

        // For pageState 89, the seconds since startTime2 are added to the stored total. startTime2
        // is set when the view is created and on each resume.
        if (pageState == 89) {
            int showAwaitTime = PrefsStore.getInstance(AppEnvUtils.getAppContext()).getInt("olympic_game_await_time", 0)
                    + BrowserLauncher.getSecondsOfMinute(System.currentTimeMillis() - startTime2);
            PrefsStore.getInstance(AppEnvUtils.getAppContext()).putInt("olympic_game_await_time", showAwaitTime);
        }
        if (shouldReport) {
            // Sends shown and clicked related items; collectAndClearNews keeps a later pause from
            // sending them again.
            reportRelatedNews();
        }
    }

    /**
     * Returns the host activity's total read time, or 0 without it; onDestroy passes it with the
     * read percentage.
     */
    public int getActivityLeftInset() {
        if (activity != null) {
            return activity.getTotalReadTime();
        }
        return 0;
    }

    /**
     * Returns the host activity's share status, or 0 without it.
     */
    public int getActivityRightInset() {
        if (activity != null) {
            return activity.getShareStatus();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that ad callbacks still in flight stop touching the views.
        destroyed = true;
        try {
            // A page never scrolled still gets one measurement, so the report carries a percentage
            // instead of -1 when the page has a height.
            if (readProgress < 0) {
                updateReadProgress();
            }
            jsBridge.refreshRelated();
            removeAdView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getWebView() != null) {
            if (shouldReport) {
                Context appContext = AppEnvUtils.getAppContext();
                if (appContext == null) {
                    appContext = AppEnvUtils.getAppContext();
                }
                // Reports the read percentage, sourceId, share status and read time, plus the
                // related ids this fragment was opened with.
                LocalServiceSdk.sendDetailPercent(appContext, newsModel,
                        scenario, pageState, readProgress, sourceId,
                        getActivityRightInset(), getActivityLeftInset(),
                        relatedContentId, relatedUpack);
                sourceId = "";
            }
            if (webViewLayout != null) {
                webViewLayout.removeAllViews();
                webViewLayout = null;
            }
            // The static reference is dropped only when the WebView shows the article this
            // fragment was opened from; otherwise it stays for the next instance.
            if (getWebView().getONews().getContentId().equals(relatedContentId)) {
                webView = null;
            }
        }
    }

    /**
     * Static, because it acts on the shared WebView through the pool and needs no instance state.
     */
    public static void releaseWebView() {
        if (webView != null) {
            DetailWebviewPool.getInstance().cleanContent2();
        }
    }

    private void loadAd() {
        // Skipped when the device gate disallows news ads or there is no network.
        if (!OemAdGate.shouldShowNewsAd()) return;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        String code = ErrorCodes.KeywordCodes.DETAIL_POS_ID;
        // The position id starts as the detail id and changes for secondary scenario 18, 25 or 27;
        // later checks win, but they cannot overlap.
        if (scenario != null && scenario.getSecondary() == 18) {
            code = ErrorCodes.KeywordCodes.DETAIL_SPECIAL_POS_ID;
        }
        if (scenario != null && scenario.getSecondary() == 25) {
            code = ErrorCodes.KeywordCodes.DETAIL_CARD_POS_ID;
        }
        if (scenario != null && scenario.getSecondary() == 27) {
            code = ErrorCodes.KeywordCodes.DETAIL_CARD_POS_ID;
        }
        // A missing container or image mode off means no ad request at all.
        if (adLayout == null || !showAd) {
            return;
        }
        // showAd gets the directly returned item first and again the first item from onAdsLoaded.
        // Its own null and destroyed checks drop a missing or late one.
        showAd(AdDelegate.getAdDelegate().loadAds(code, new AdListener() {
            @Override
            public void onAdsLoaded(final List<AdItem> ads) {
                if (handler == null || destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the post, because the fragment may be destroyed
                        // between the callback and the run.
                        if (ads == null || ads.size() == 0 || destroyed) {
                            return;
                        }
                        if (scenario != null && scenario.getSecondary() == 25) {
                            InfoFlowReport.reportAction(2);
                        }
                        showAd(ads.get(0));
                    }
                });
            }

            @Override
            public void onError(AdPayload adPayload) {
            }
        }, false));
    }

    public void showAd(AdItem adItem) {
        if (adItem == null) {
            return;
        }

        if (adLayout == null) {
            return;
        }
        if (destroyed) return;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only ad type 0 is placed in the top container; other types are dropped.
        if (adItem.getAdType() != 0)
            return;
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createAdPresenter(getContext(), adItem, null, null);
        if (presenter == null) {
            return;
        }
        // The view is added before resume and before the fill report, so the child count below
        // includes this ad.
        adLayout.addView(presenter.getView());
        presenter.resume();
        setAdBackground();

        if (adLayout.getChildCount() > 0)
            NewsReporter.reportAdFill(scenario, String.valueOf(1), String.valueOf(1), String.valueOf(1));
        else
            NewsReporter.reportAdFill(scenario, String.valueOf(1), String.valueOf(0), String.valueOf(1));
    }

    private void removeAdView() {
        // Works only while an ad is marked shown and the WebView still holds this fragment's
        // article; then it just clears the flag.
        if (!adShown) {
            return;
        }
        DetailWebview webView = getWebView();
        if (webView != null && newsId != null) {
            NewsItem newsData = webView.getONews();
            if (newsData == null) {
                return;
            }
            String id = newsData.getContentId();
            if (newsId.equals(id)) {
                Logger2.logNewsDetail("remove AD view");
                adShown = false;
            }
        }
    }

    private void recordNewsClick() {
        if (pageState == 89) {
            int clicks = PrefsStore.getInstance(AppEnvUtils.getAppContext()).getInt("olympic_game_news_clicks", 0);
            PrefsStore.getInstance(AppEnvUtils.getAppContext()).putInt("olympic_game_news_clicks", clicks + 1);
        }
    }

    private void revealAdLayout() {
        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry to removeAdView.
     */
    public void refreshAdState() {
        removeAdView();
    }

    public void restoreScrollPosition() {
        Bundle bundle = getArguments();
        // The stored bundle exists only after saveScrollPosition has run in onPause, so the first
        // resume skips the restore.
        if (bundle != null && bundle.getBundle("saveState") != null) {
            // Kept in savedState so that saveScrollPosition updates the same bundle next time.
            savedState = bundle.getBundle("saveState");
            scrollPosition = savedState.getInt("webViewScrollPosition", 0);
            if (scrollPosition != 0) {
                // Posted so the scroll runs after layout; an earlier scroll would be clamped
                // against an unmeasured height.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.scrollTo(0, scrollPosition);
                    }
                });
            }
        }
    }

    private void saveScrollPosition() {
        Bundle bundle = getArguments();
        // The position goes into the argument bundle, which outlives this view, so
        // restoreScrollPosition can read it on a later resume.
        if (bundle != null) {
            if (savedState == null) {
                savedState = new Bundle();
            }
            savedState.putInt("webViewScrollPosition", scrollPosition);
            bundle.putBundle("saveState", savedState);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The last y is kept for saveScrollPosition, and each scroll also updates read progress
        // and related exposure.
        scrollPosition = y;
        updateReadProgress();
    }
}
