/*
 * Shows one news item full screen and feeds the host's report, ad and callback hooks while it is
 * open. The static launch builds an intent whose extras onCreate reads back. onCreate then either
 * loads an external ad page into a plain WebView, or builds the title bar and error view and lets
 * loadNews choose one of three displays: the error or no-network view, a WebView added straight to
 * the window when the item's CPack matches, or a detail fragment in the content container. Events
 * from the base class hook drive title-bar animation, sharing, browser hand-off and error display.
 * The static from value, set on each creation, selects layouts, report variants and whether the
 * caller gets a result on exit; onPause sends dwell-time and counter reports, and onDestroy tears
 * down the web views.
 */
package com.cm.content.onews.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cm.content.newsplugin.news.report.ResultDetailTimeReport;
import com.cm.content.onews.adstyle.ActivityLauncher;
import com.cm.content.onews.report.ReportBuffer;
import com.cm.content.onews.report.ReportCounter;
import com.cm.content.onews.fragment.NewsDetailFragment;
import com.cm.content.onews.fragment.WebViewDetailFragment;
import com.cm.content.onews.icon.ApkDownloader;
import com.cm.content.onews.icon.IconDrawable;
import com.cm.content.onews.icon.NetworkUtils;
import com.cm.content.onews.icon.NewsIconType;
import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.stats.DetailTimeReport;
import com.cm.content.onews.stats.OriginalReport;
import com.cm.content.onews.theme.ThemeHelper;
import com.cm.content.onews.ui.widget.FontChooseDialog;
import com.cm.content.onews.ui.widget.NewsDetailActivityErrView;
import com.cm.content.onews.view.NewsReporter;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;
import com.special.news.event.BaseEvent;
import com.special.news.event.NewsReadStateEvent;
import com.special.news.event.NewsReloadEvent;
import com.special.news.event.OpenBrowserEvent;
import com.special.news.event.StringEvent;
import com.special.news.event.WebViewScrollEvent;
import com.special.news.event.WebViewShareEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.utils.BrandUtils;
import com.special.webview.BaseWebView;

import java.lang.reflect.Method;

/**
 * Relies on NewsBaseActivity for pageTracker, the toast fields tipLayout, titleView and
 * titleAnimator, showTip and the onEventReceived hook, none of which are declared here.
 */
public class WifiNewsOnePageDetailActivity extends NewsBaseActivity {

    /**
     * Static, so it holds the :from value of the most recently created instance, not of this one,
     * and openRelatedNews, performShare, submitNewsRecord and exitPage all read it; onCreate sets
     * it to 50 when the extra is absent.
     */
    public static int from = 1;
    /**
     * Static flag cleared in every onResume; when set, share() skips reading the item's share data
     * but still reports through performShare.
     */
    public static boolean shareBlocked = false;
    private RelativeLayout actionBar;
    private ONewsScenario scenario;
    private NewsItem news;
    private FragmentManager fragmentManager;
    private FrameLayout contentContainer;
    private RelativeLayout giftViewGroup;
    private ImageView shadowView;
    private DetailWebview webView;
    private WebView externalWebView;
    private NewsDetailFragment contentFragment;
    /**
     * True from the start of a title-bar animation until its listener sees the animation end or be
     * cancelled.
     */
    private boolean isAnimating = false;
    private LinearLayout fontButton;
    private LinearLayout shareButton;
    /**
     * Tracks whether the title bar is on screen, so repeated scroll events in the same direction
     * start no new animation.
     */
    private boolean actionBarVisible = true;
    private NewsDetailActivityErrView errorView;
    private String extraTag;
    private String relatedContentId;
    private String relatedUpack;
    private final int defaultFrom = 501;
    /**
     * The :related_from extra, 0 when absent; openRelatedNews passes it on in place of from when
     * it is non-zero, and a value of 56 makes exitPage return a result.
     */
    public int relatedFrom = 0;
    /**
     * Sum of the tracker's elapsed seconds read at each pause that reported dwell time.
     */
    private int totalReadTime = 0;
    /**
     * Created only for scenario secondary 25 and nulled in onDestroy, so every use checks for
     * null.
     */
    private ReportBuffer lifecycleHelper = null;
    private AdViewPresenter adView;
    private boolean isBaiduPage = false;
    /**
     * 0 until the share button sets 1 or a WebViewShareEvent supplies its own share type.
     */
    private int shareStatus = 0;

    /**
     * Returns without starting anything when any argument is null. Flags are built up in steps: a
     * non-Activity context adds NEW_TASK, since a start from outside an activity needs a task,
     * secondary 25 adds NEW_TASK and CLEAR_TASK, and then the caller's flags are ORed in. The host
     * callback receives the intent after the start, with all flags set.
     */
    public static void launch(Context context, NewsItem news, ONewsScenario scenario, int channelId, int flags) {
        if (null == context || null == news || null == scenario) {
            return;
        }
        Intent intent = new Intent(context, WifiNewsOnePageDetailActivity.class);
        intent.putExtra(":news", news);
        intent.putExtra(":scenario", scenario);
        intent.putExtra(":from", channelId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (scenario.getSecondary() == 25) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(flags);

        // Secondary 28 on devices needing the lock-screen workaround starts through a
        // PendingIntent with request code 10102; FLAG_UPDATE_CURRENT makes a reused PendingIntent
        // carry this call's extras.
        boolean lockScreenLaunch = scenario.getSecondary() == 28 && BrandUtils.needsLockScreenWorkaround();
        if (lockScreenLaunch) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Start through a PendingIntent, falling back to a direct start if sending fails
            PendingIntent pi = PendingIntent.getActivity(context, 10102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pi.send();
            } catch (Exception e) {
                context.startActivity(intent);
            }

        } else {
            // Request code 111 lets an Activity caller receive the RESULT_OK that exitPage sets
            // for certain from values.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 111);
            } else {
                context.startActivity(intent);
            }
        }
        ContentManager.INSTAMCE.getCallback().onIntent(intent);
    }

    /**
     * Starts a fresh instance for a related item and then always finishes this one, even if the
     * start failed; invalid input returns before anything, leaving this page open. Example: with
     * from 56 and relatedFrom 0 the new intent carries :from 55 and :related_from 56, so the new
     * page's exitPage still returns a result because its relatedFrom is 56.
     */
    public void openRelatedNews(NewsItem news, ONewsScenario atype, String contentId, String upack) {
        if (null == news || null == atype || TextUtils.isEmpty(contentId)) {
            return;
        }
        try {
            Intent intent = new Intent(AppEnvUtils.getAppContext(), WifiNewsOnePageDetailActivity.class);
            intent.putExtra(":news", news);
            intent.putExtra(":scenario", atype);
            intent.putExtra(":related_contentid", contentId);
            intent.putExtra(":related_upack", upack);
            // Only 89 and 501 pass into the child as they are; every other value becomes 55.
            if (from == 89) {
                intent.putExtra(":from", 89);
            } else if (from == 501) {
                intent.putExtra(":from", 501);
            } else {
                intent.putExtra(":from", 55);
            }

            // This activity's own intent flags are copied only when the manager reports non-zero
            // flags, and then both sets are added.
            if (ContentManager.INSTAMCE.getFlags() != 0) {
                intent.addFlags(getIntent().getFlags());
                intent.addFlags(ContentManager.INSTAMCE.getFlags());
            }

            if (relatedFrom != 0) {
                intent.putExtra(":related_from", relatedFrom);
            } else {
                intent.putExtra(":related_from", from);
            }

            startActivity(intent);
            Logger2.logWebViewPool("打开一个关联新闻");
        } catch (Exception e) {
            Logger2.logWebViewPool("打开关联新闻出错了");
            e.printStackTrace();
        }
        finish();

    }

    /**
     * Order matters: window flags go on before any content view, from is read before the layout is
     * chosen, and initViews must run before loadNews because loadNews uses the container and error
     * view that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowFlags();

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        from = intent.getIntExtra(":from", 50);

        // from 110 returns before any news parsing, so news, scenario and contentFragment stay
        // null for this instance and the later null checks skip their work.
        if (from == 110) {
            loadExternalAd();
            return;
        }

        if (from == 89) {
            setContentView(R.layout.news_onews__activity_onepage_detail_olympic);
        } else {
            setContentView(R.layout.news_onews__activity_onepage_detail);
        }
        applyRootBackground();
        // Reading an extra throws when the intent cannot be unparcelled; leave the page then
        try {
            getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // A failed read only logs, leaving the fields null so the check below finishes the page.
        try {
            scenario = intent.getParcelableExtra(":scenario");
            news = (NewsItem) intent.getSerializableExtra(":news");
            relatedContentId = intent.getStringExtra(":related_contentid");
            relatedUpack = intent.getStringExtra(":related_upack");
            relatedFrom = intent.getIntExtra(":related_from", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (news == null || scenario == null) {
            finish();
            return;
        }
        initViews();
        loadNews(false);
        initToast();
        // Counts one click for the OriginalReport that onPause sends.
        ReportCounter.incrementClick();

        String adPosId;
        // Secondary 18 picks the first ad position id, every other secondary the second; the same
        // id is used for the dispatch and the ad request below.
        if (scenario.getSecondary() == 18) {
            adPosId = "700026";
        } else {
            adPosId = "700006";
        }

        // The ReportBuffer uses its own fixed scenario built from bytes 5, 5 and 0 rather than the
        // one from the intent, and starts timing at once.
        if (scenario.getSecondary() == 25) {
            lifecycleHelper = new ReportBuffer(
                    ONewsScenario.create((byte) 5, (byte) 5, (byte) 0));
            lifecycleHelper.markStart();
        }

        AdDelegate.getFacade().dispatch(adPosId, "cm.cn.business.report", "");
        AdDelegate.getAdDelegate().requestAd(adPosId, 0, 1, null);
    }

    /**
     * Reads the scenario straight from the intent because it runs before onCreate parses the
     * extras; only secondary 28 changes the window at all.
     */
    private void applyWindowFlags() {
        ONewsScenario scenario = this.getIntent().getParcelableExtra(":scenario");

        if (scenario.getSecondary() != 28) {
            return;
        }

        Window window = getWindow();
        // Workaround devices dismiss the keyguard, show over it and, where the API allows, draw
        // under translucent system bars with a fullscreen layout.
        if (BrandUtils.needsLockScreenWorkaround() && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            WindowManager.LayoutParams params = window.getAttributes();
            // Translucent status and navigation flags need API 19 or higher, hence the check for
            // greater than 18.
            if ((Build.VERSION.SDK_INT > 18) && (params != null)) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(params);
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        } else if (window != null) {
            // Other devices only dismiss the keyguard here; showing over the lock screen is
            // decided below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Devices for which skipShowWhenLocked is true keep only the flags set above.
        if (BrandUtils.skipShowWhenLocked()) {
            return;
        }

        // On API 28 and higher setShowWhenLocked is called through reflection and any failure is
        // ignored, leaving the window flags already set; on older APIs FLAG_SHOW_WHEN_LOCKED is
        // added only for devices that did not already get it in the workaround branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class<?> actClass = Class.forName("android.app.Activity");
                Method method = actClass.getDeclaredMethod("setShowWhenLocked", boolean.class);
                method.setAccessible(true);
                method.invoke(this, true);
            } catch (Exception e) {
            }
        } else if (!BrandUtils.needsLockScreenWorkaround() && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Runs from onDestroy before the web views are destroyed; adView is nulled so a second call
     * does nothing.
     */
    private void releaseViews() {
        if (giftViewGroup != null) {
            giftViewGroup.removeAllViews();
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Only forwards to super, so the shown item and getIntent() stay those of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Used for from 110: reads the URL and title from their own extras, reuses the standard detail
     * layout and puts a BaseWebView into content_fragment with a top margin of the title height so
     * the title bar stays uncovered. Keeping it in externalWebView lets onDestroy destroy it.
     */
    private void loadExternalAd() {
        String url = getIntent().getStringExtra(":58_ad_url");
        String title = getIntent().getStringExtra(":58_ad_title");

        setContentView(R.layout.news_onews__activity_onepage_detail);

        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.content_fragment);
        BaseWebView webView = new BaseWebView(this);
        externalWebView = webView;
        configureWebView(webView);
        webView.loadUrl(url);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                           FrameLayout.LayoutParams.MATCH_PARENT);

        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.news_onews_sdk_title_height);
        fragmentContainer.addView(webView, lp);
        initTitleBar(title, url);
    }

    /**
     * Title bar for the external page: font and share buttons hidden, title text shown, and back
     * leads to exitPage(true).
     */
    private void initTitleBar(String title, final String shareUrl) {
        shadowView = (ImageView) findViewById(R.id.shadow);

        actionBar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        fontButton = (LinearLayout) findViewById(R.id.rl_font);
        shareButton = (LinearLayout) findViewById(R.id.rl_share);
        actionBar.setBackgroundResource(
            R.color.news_news_app_title_background);

        ((ImageView) findViewById(R.id.rl_font_img))
        .setImageDrawable(IconDrawable
                          .createFromType(this, NewsIconType.CM_NEWS_DETAIL_TEXT_ADJUST));

        ((ImageView) findViewById(R.id.rl_share_img)).setImageDrawable(IconDrawable
                .createFromType(this, NewsIconType.CM_NEWS_DETAIL_SHARE));

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        fontButton.setVisibility(View.GONE);
        findViewById(R.id.rl_share).setVisibility(View.GONE);
        TextView titleTV = (TextView) findViewById(R.id.rl_title);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(title);

    }

    /**
     * tel: and sms: links go to dial and send-to intents; every other URL reloads in the same
     * view. Returning true tells the WebView the load was handled here, so it never passes a link
     * to another app itself.
     */
    private void configureWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.startsWith("tel:")) {
                    ActivityLauncher.startIntent(Intent.ACTION_DIAL, url);
                } else if (url.startsWith("sms:")) {
                    ActivityLauncher.startIntent(Intent.ACTION_SENDTO, url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // File access and saved form data are off, while JavaScript, DOM storage, zoom and
        // overview-width layout are on.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * Looks up every view the later methods touch, so it must run once before loadNews,
     * showContent or any event handling uses them.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        shadowView = (ImageView) findViewById(R.id.shadow);

        actionBar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        fontButton = (LinearLayout) findViewById(R.id.rl_font);
        shareButton = (LinearLayout) findViewById(R.id.rl_share);
        giftViewGroup = (RelativeLayout) findViewById(R.id.content_giftview_group);
        actionBar.setBackgroundResource(
            R.color.news_news_app_title_background);
        ((ImageView) findViewById(R.id.rl_font_img))
        .setImageDrawable(IconDrawable
                          .createFromType(this, NewsIconType.CM_NEWS_DETAIL_TEXT_ADJUST));

        ((ImageView) findViewById(R.id.rl_share_img)).setImageDrawable(IconDrawable
                .createFromType(this, NewsIconType.CM_NEWS_DETAIL_SHARE));
        contentContainer = (FrameLayout) findViewById(R.id.content_fragment);

        errorView = (NewsDetailActivityErrView) findViewById(R.id.detail_err_view);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        fontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FontChooseDialog.Builder cb = new FontChooseDialog.Builder(
                    WifiNewsOnePageDetailActivity.this);
                // The finishing check and the catch keep a dialog off a closing window; any
                // throwable is only logged.
                if (!isFinishing()) {
                    try {
                        cb.build().show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The share click is wired only when from is not 89; the font, share and toggle buttons
        // all start hidden, and only the font button is shown later, on a NewsReadStateEvent.
        if (WifiNewsOnePageDetailActivity.from != 89) {
            findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        findViewById(R.id.rl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentManager.INSTAMCE.setToggled(
                    !ContentManager.INSTAMCE.isToggled());
            }
        });

        findViewById(R.id.rl_btn).setVisibility(View.GONE);
        fontButton.setVisibility(View.GONE);
        findViewById(R.id.rl_share).setVisibility(View.GONE);
        errorView.setContentIdErrBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // The refresh button retries with refresh true, so an offline retry shows the loading
        // state before settling on the retry view.
        errorView.setNewsRefreshBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNews(true);
            }
        });
    }

    /**
     * Sets shareStatus to 1 and always reaches performShare, whether or not shareBlocked is set or
     * news is present.
     */
    private void share() {
        shareStatus = 1;
        if (!shareBlocked && null != news) {
            getResources().getString(R.string.news_onews_sdk_share_title);
            news.getContentId();
            getNewsUrl();
            if (news.getImageList().size() > 0) {
                String imgHref = news.getImageList().get(0);
            }
        }
        performShare();
    }

    /**
     * Checks run in order: from 4 uses extraTag; otherwise, unless from is 55 or both related
     * values are set, from 56 reports to next and the rest report by default; what remains reports
     * with the related pair. Example: from 56 with related id "a" and upack "b" reaches
     * reportShareWithRef, not reportShareToNext.
     */
    private void performShare() {
        if (from == 4) {
            NewsReporter.reportShare(news, scenario, extraTag);
        } else if (from != 55 && (TextUtils.isEmpty(relatedContentId)
                   || TextUtils.isEmpty(relatedUpack))) {
            if (WifiNewsOnePageDetailActivity.from == 56) {
                NewsReporter.reportShareToNext(news, scenario, relatedContentId);
            } else {
                NewsReporter.reportShareDefault(news, scenario);
            }
        } else {
            NewsReporter.reportShareWithRef(news, scenario, relatedContentId,
                                relatedUpack);
        }
    }

    /**
     * load news to show
     *
     * @param refresh whether to show the loading state before the retry view
     */
    private void loadNews(boolean refresh) {

        // Only offline items whose action is "0x08" or whose body is empty go to the error path;
        // an offline item with a body still shows its fragment.
        if (!NetworkUtils.isActiveNetworkConnected(this)
                && ("0x08".equals(news.getAction())
                    || TextUtils.isEmpty(news.getBody()))) {
            // 如果是网页对象，直接显示底层无网络
            refreshLoading(refresh);
        } else {
            // When loadBaiduPage takes the item, showContent is skipped and no fragment is added.
            isBaiduPage = loadBaiduPage();
            if (isBaiduPage) {
                return;
            }
            showContent();
        }
    }

    private void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        errorView.setNoNetLayoutDisplay(false);
        showFragment();
    }

    /**
     * true shows the loading state and, 500 ms later, the retry state with the content hidden;
     * false shows the no-network layout and hides the content at once.
     */
    private void refreshLoading(boolean indeterminate) {
        if (indeterminate) {
            showErrorLoading();
            // new Handler() binds to the calling thread's looper; callers here run on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideError();
                }
            }, 500);
        } else {
            errorView.setNoNetLayoutDisplay(true);
            contentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, leaving the normal fragment path, when news is null or its CPack is empty or
     * lacks the substring checked below. Otherwise it builds a DetailWebview on the application
     * context, adds it over the layout with a 56 dp top margin, which at density 3.0 is 168 px,
     * and loads the item's original URL.
     */
    private boolean loadBaiduPage() {
        if (null == news) {
            return false;
        }
        String cPack = news.getCPack();

        if (TextUtils.isEmpty(cPack) || !cPack.contains("baidu")) {
            return false;
        }
        webView = new DetailWebview(AppEnvUtils.getAppContext(), null);
        configureDetailWebView();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                                getResources().getDisplayMetrics()), 0, 0);
        // Up to API 23 the view goes into the root RelativeLayout so these RelativeLayout params
        // apply; later APIs add it as extra window content.
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
            root.addView(webView, layoutParams);
        } else {
            addContentView(webView, layoutParams);
        }
        webView.loadUrl(news.getOriginalUrl());
        return true;
    }

    /**
     * Appends a fixed token to the existing user agent instead of replacing it; mixed content is
     * always allowed on API 21 and higher, and on-screen zoom buttons are hidden while pinch zoom
     * stays on.
     */
    private void configureDetailWebView() {
        WebSettings ws = webView.getSettings();
        if (null != ws) {
            ws.setUserAgentString(ws.getUserAgentString() + " Liebao");
            ws.setJavaScriptEnabled(true);
            ws.setBuiltInZoomControls(true);
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);
            ws.setDefaultTextEncodingName("UTF-8");
            ws.setUseWideViewPort(true);
            ws.setDomStorageEnabled(true);
            ws.setAllowFileAccess(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ws.setDisplayZoomControls(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.startsWith("tel:")) {
                    ActivityLauncher.startIntent(Intent.ACTION_DIAL, url);
                } else if (url.startsWith("sms:")) {
                    ActivityLauncher.startIntent(Intent.ACTION_SENDTO, url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // 设置下载监听器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                ApkDownloader.startApkDownload(url, mimetype, contentLength);
            }
        });

    }

    /**
     * Items with action "0x08" get a WebViewDetailFragment, others a NewsDetailFragment; both are
     * stored in contentFragment under the NewsDetailFragment tag, and replace drops whatever
     * fragment was there. commit() throws once the activity state is saved, so this must run while
     * the activity is active.
     */
    void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if ("0x08".equals(news.getAction())) {
            contentFragment = WebViewDetailFragment
                              .newInstance2(news, scenario, from, relatedContentId, relatedUpack);
        } else {
            contentFragment = NewsDetailFragment.newInstance(news, scenario, from, relatedContentId, relatedUpack);
        }

        transaction.replace(R.id.content_fragment, contentFragment,
                                    NewsDetailFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Null arguments are ignored; otherwise the item is swapped in place and shown again without
     * creating a new activity.
     */
    public void updateNews(NewsItem news, ONewsScenario scenario) {
        if (null == news || null == scenario) {
            return;
        }
        this.news = news;
        this.scenario = scenario;
        loadNews(false);
    }

    @Override
    protected void onEventReceived(BaseEvent event) {
        super.onEventReceived(event);
        if (isFinishing()) {
            return;
        }

        // The scroll state is the low byte of getScrollY, and the scroll view comes from the first
        // fragment in the manager, which must be the content fragment.
        if (event instanceof WebViewScrollEvent) {
            if (contentFragment != null) {
                animateActionBar(
                    ((NewsDetailFragment) fragmentManager.getFragments().get(0))
                    .getScrollView(),
                    (byte) (((WebViewScrollEvent) event).getScrollY()));
            }
        } else if (event instanceof OpenBrowserEvent) {

            openUrl(((OpenBrowserEvent) event).getUrl());
        } else if (event instanceof WebViewShareEvent) {
            shareStatus = ((WebViewShareEvent) event).getShareType();
            performShare();
        } else if (event instanceof NewsReloadEvent) {
            if (errorView != null) {
                if (NetworkUtils.isAnyNetworkConnected(this)) {
                    errorView.setContentIdErrLayoutDisplay(true);
                } else {
                    errorView.setNoNetLayoutDisplay(true);
                }
            }
            contentContainer.setVisibility(View.GONE);
        } else if (event instanceof NewsReadStateEvent) {
            if (fontButton != null) {
                fontButton.setVisibility(View.VISIBLE);
            }
        } else if (event instanceof StringEvent) {
            // Every StringEvent counts a show; a load is counted only when the dedicated browser
            // took the URL, otherwise openUrl handles it.
            ReportCounter.incrementShow();
            String url = ((StringEvent) event).getValue();
            if (tryOpenInBrowser(url)) {
                ReportCounter.incrementLoad();
            } else {
                openUrl(url);
            }
        } else if (contentFragment != null) {
            contentFragment.onEventInUiThread(event);
        }
    }

    private void showErrorLoading() {
        errorView.showLoadingState();
    }

    private void hideError() {
        errorView.showRetryState();
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Empty URLs show a toast; ContentManager.handleUrl returning true consumes the URL; otherwise
     * an ACTION_VIEW intent is tried, and a failure such as no matching app is only logged.
     */
    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            showToast(getString(R.string.news_onews_sdk_list_empty_r1));
            return;
        }
        if (ContentManager.INSTAMCE.handleUrl(url)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets one fixed browser activity by package and class; resolveActivity returns null when
     * that app is not installed, and false then lets the caller fall back to openUrl.
     */
    private boolean tryOpenInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
            /* 如果安装了该浏览器，用它打开 */

        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setClassName("com.drarivik.browser_fast",
                        "com.drarivik.browser.screen.BrowserActivity");
        Uri uri = null;
        uri = Uri.parse(url);
        it.setData(uri);
        PackageManager pm = this.getPackageManager();
        if (pm.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        } else {
            startActivity(it);
            return true;
        }
    }

    /**
     * State 1 slides the bar up by its own height and hides the shadow at once; state 2 slides it
     * back and shows the shadow when the animation ends or is cancelled. Example: a 168 px bar
     * animates translationY from 0 to -168 over 300 ms on hide and from -168 to 0 on show.
     * actionBarVisible flips before animating, so a second event in the same direction returns at
     * once.
     */
    public void animateActionBar(View scrollView, byte state) {
        if (scrollView == null) {
            return;
        }
        RelativeLayout actionBar = this.actionBar;

        if (actionBar == null) {
            return;
        }

        float[] transY = new float[2];
        Logger2.logNewsDetail("mIsAnim ---->" + isAnimating);
        switch (state) {
            case 1: {
                if (!actionBarVisible) {
                    return;
                }
                transY[0] = 0;
                transY[1] = -this.actionBar.getHeight();
                shadowView.setVisibility(View.GONE);
                actionBarVisible = false;
                // 标题栏收起时间为300ms
                ObjectAnimator animX = ObjectAnimator.ofFloat(actionBar, "translationY", transY);
                animX.setInterpolator(new AccelerateDecelerateInterpolator());
                animX.setDuration(300);
                animX.start();
                animX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimating = false;
                    }
                });
                break;
            }
            case 2: {
                if (actionBarVisible) {
                    return;
                }
                transY[0] = -this.actionBar.getHeight();
                transY[1] = 0;
                actionBarVisible = true;
                // 标题栏缓慢弹出时间为300ms
                ObjectAnimator animX = ObjectAnimator.ofFloat(actionBar, "translationY", transY);
                animX.setInterpolator(new AccelerateDecelerateInterpolator());
                animX.setDuration(300);
                animX.start();
                animX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                        shadowView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        shadowView.setVisibility(View.VISIBLE);
                        isAnimating = false;
                    }
                });

                break;
            }
        }
        // Set after the animator starts; the listener clears it on end or cancel.
        isAnimating = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static share flag each time any instance comes back to the front.
        WifiNewsOnePageDetailActivity.shareBlocked = false;
        ContentManager.INSTAMCE.getCallback().onActivityShown(this);

        if (lifecycleHelper != null) {
            lifecycleHelper.onPause();
        }

    }

    /**
     * Stores the scenario secondary in this activity's intent, lets super handle back with
     * exceptions only logged, then runs exitPage for the release and result logic.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (scenario != null) {
            intent.putExtra("scene_location", (int) scenario.getSecondary());
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitPage(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.onStop();
        }
        Logger2.logWebViewPool("come in 9");

        if (from == 99) {
            return;
        }

        // Dwell reports need the fragment to ask for reporting plus a tracker, an item and a
        // scenario. The same elapsed seconds feed DetailTimeReport, totalReadTime, a
        // ResultDetailTimeReport for from 501 and submitNewsRecord before the tracker is reset.
        // Example: pauses reading 40 and then 20 elapsed seconds leave totalReadTime at 60.
        if (contentFragment != null && contentFragment.getShouldReport() && pageTracker != null && news != null
                   && scenario != null) {

            /*上报停留时长*/
            new DetailTimeReport()
            .setNewsType(scenario.getTertiary())
            .setNetwork().setDetailTime(pageTracker.getElapsedSeconds())
            .setNewsTitle(news.getTitle())
            .setNewsId(news.getContentId())
            .setFrom((byte) 0)
            .report();

            totalReadTime += pageTracker.getElapsedSeconds();

            if (from == 501) {
                new ResultDetailTimeReport()
                .setNewsTitle(news.getTitle())
                .setNewsDetailTime(pageTracker.getElapsedSeconds())
                .setNewsId(news.getContentId())
                .setResource((byte) 1)
                .report();
            }

            /**
              * 上报新闻记录
              **/
            submitNewsRecord();

            pageTracker.reset();
        }

        // Show count goes out as detail clicks, click count as read clicks and load count as the
        // browser reads; the counters are reset so the next pause reports only new counts.
        if (ReportCounter.hasCounts()) {

            /*原始流量汇报*/
            OriginalReport originalReport = new OriginalReport();
            originalReport.setDetailClick(ReportCounter.getShowCount());
            originalReport.setReadClick(ReportCounter.getClickCount());
            originalReport.setReadClickLb(ReportCounter.getLoadCount());
            originalReport.report();
            ReportCounter.reset();
        }
        ContentManager.INSTAMCE.getCallback().onActivityHidden(this);
    }

    /**
     * Web views are destroyed before super.onDestroy and their fields nulled; pending ReportBuffer
     * data is cleared afterwards.
     */
    @Override
    protected void onDestroy() {
        releaseViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (externalWebView != null) {
            externalWebView.destroy();
            externalWebView = null;
        }
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.clearPending();
        }
        lifecycleHelper = null;
    }

    private void onBackClicked() {
        exitPage(true);
    }

    /**
     * Writes scene_location into this activity's own intent. from 55 only releases the shared web
     * view; from 50, 99 or 56, or relatedFrom 56, also releases it and sets RESULT_OK with the
     * current from; every path finishes. With from 55 and relatedFrom 56 the release runs twice.
     */
    private void exitPage(boolean callerIsBack) {
        Intent intent = getIntent();
        if (scenario != null) {
            intent.putExtra("scene_location", (int) scenario.getSecondary());
        }

        if (55 == from) {
            NewsDetailFragment.releaseWebView();
        }

        if (50 == from || 99 == from
                || 56 == from
                || 56 == relatedFrom) {
            NewsDetailFragment.releaseWebView();
            Intent i = new Intent();
            i.putExtra(":from", WifiNewsOnePageDetailActivity.from);
            setResult(RESULT_OK, i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The alpha keyframes 1, 1, 1, 1, 0 are evenly spaced, so the tip stays opaque for the first
     * three quarters of the animator's duration and fades out in the last quarter.
     */
    private void initToast() {
        tipLayout = (RelativeLayout) findViewById(R.id.news_toast_bottom);
        titleView = (TextView) findViewById(R.id.news_bottom_toast_text);
        titleAnimator = ObjectAnimator.ofFloat(tipLayout, "alpha",
                                               new float[] { 1f, 1f, 1f, 1f, 0f });
    }

    /**
     * Posts to the UI thread, so callers on any thread can show the tip.
     */
    public void showToast(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTip(info);
            }
        });
    }

    /**
     * Checks run in order: from 4 wins over everything, then a complete related pair, and from 56
     * matters only when that pair is incomplete. Example: from 4 with both related values set
     * still reports through the fallback with extraTag.
     */
    private void submitNewsRecord() {

        if (from == 4) {
            NewsReporter.reportContentDwellFallback(news, pageTracker.getElapsedSeconds(),
                                extraTag);
        } else if (!TextUtils.isEmpty(relatedContentId) && !TextUtils.isEmpty(relatedUpack)) {
            NewsReporter.reportContentDwellWithRef(news, scenario, pageTracker.getElapsedSeconds(),
                                relatedContentId, relatedUpack);
        } else if (from == 56) {
            NewsReporter.reportContentDwellWithDefaultHeader(news, scenario, pageTracker.getElapsedSeconds(),
                                relatedContentId);
        } else {
            NewsReporter.reportContentDwell(news, scenario, pageTracker.getElapsedSeconds());
        }
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public int getTotalReadTime() {
        return totalReadTime;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    /**
     * Changes the content type of the current item only; does nothing before an item is set.
     */
    public void setNewsData(String scheme) {
        if (null != news) {
            news.setContentType(scheme);
        }
    }

    private void applyRootBackground() {
        findViewById(R.id.root).setBackgroundColor(
            ThemeHelper.getColorRes(R.color.news_onews_sdk_background_normal_white));
    }

    /**
     * Items with action "0x08" use their original URL, others getUrl; needs news to be set.
     */
    public String getNewsUrl() {
        if (news.getAction().equals("0x08")) {
            return news.getOriginalUrl();
        }
        return news.getUrl();
    }
}
