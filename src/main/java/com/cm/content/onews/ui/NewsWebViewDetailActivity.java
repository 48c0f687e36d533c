/*
 * Displays one news item's original URL in a WebView, with a top bar offering back and share, a
 * smoothed progress bar and an error layout that replaces the page when loading fails. launch()
 * packs the item, scenario and source code into the intent. onCreate must call initViews before
 * parseIntent, because parseIntent loads the URL into the WebView that initViews looks up. All UI
 * changes triggered from WebView callbacks go through the main-looper handler. Dwell time is
 * reported on each pause, and the deepest scroll percentage is sent once from onDestroy.
 */
package com.cm.content.onews.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.logging.WebHook;
import com.cm.content.onews.service.LocalServiceSdk;
import com.cm.content.onews.stats.DetailTimeReport;
import com.cm.content.onews.ui.widget.NewsDetailActivityErrView;
import com.cm.content.onews.view.NewsReporter;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.webview.BaseWebView;

/**
 * 名称：NewsWebViewDetailActivity
 * 功能：详情页，用于加载详情页URL链接，展示新闻详情内容
 */
public class NewsWebViewDetailActivity extends NewsBaseActivity {

    BaseWebView webView = null;
    /**
     * Read once when the activity object is built; it may be null, so every WebView callback
     * checks it and otherwise falls back to the default WebViewClient or WebChromeClient
     * behaviour.
     */
    WebHook webHook = ContentManager.INSTAMCE.getWebHook();
    private ProgressBar progressBar;
    /**
     * Runs on the main thread so that callbacks can post view changes to it. Message 0 hides the
     * progress bar. Message 2 swaps the WebView for the error layout. Message 1 is posted with the
     * visible timeout and takes no action when delivered; it is cancelled once progress reaches 60
     * or an error arrives.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // finish

                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    break;
                case 2: {
                    errView.setContentIdErrLayoutDisplay(true);
                    webView.setVisibility(View.GONE);
                    break;
                }

                default:
                    break;
            }
        }
    };
    private ONewsScenario scenario;
    private NewsItem newsItem;
    private NewsDetailActivityErrView errView;
    private ProgressState progressState = new ProgressState();
    /**
     * Starts at -1, meaning no measurement yet; onDestroy treats any value of zero or below as a
     * reason to measure once more before reporting.
     */
    private int scrollPercent = -1;
    private String channelTag, extraTag;
    private int shareClicked = 0;

    public int getShareClicked() {
        return shareClicked;
    }

    private int pageSource = 0;

    public int getPageSource() {
        return pageSource;
    }

    private String currentUrl;
    private String sourceTag;

    /**
     * Static, so it is shared by every instance; set when the share chooser opens and cleared in
     * onResume, which stops repeated taps from opening several choosers.
     */
    public static boolean shareInProgress;


    /**
     * Does nothing except log if any argument is null. ":from" is always 1 from this entry point.
     */
    public static void launch(Context context, NewsItem newsItem, ONewsScenario scenario, int flags) {

        if (context == null || newsItem == null || scenario == null) {
            Logger2.logNewsDetail("有空指针异常");
            return;
        } else {
            Intent intent = new Intent(context, NewsWebViewDetailActivity.class);
            intent.putExtra(":news", newsItem);
            intent.putExtra(":scenario", scenario);
            intent.putExtra(":from", 1);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity, such as an application or service context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(flags);
            // The callback receives the finished intent before startActivity, so any change it
            // makes is seen by the new activity.
            ContentManager.INSTAMCE.getCallback().onIntent(intent);

            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_onews_sdk_inter_weview_detail);
        initViews();
        parseIntent();
        ContentManager.INSTAMCE.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareInProgress = false;
        ContentManager.INSTAMCE.getCallback().onActivityShown(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For source 99, both the time reports and the onActivityHidden callback are skipped, even
        // though onResume always calls onActivityShown.
        if (fromSource == 99) {
            return;
        }
        if (pageTracker != null && newsItem != null && scenario != null) {
            new DetailTimeReport()
                    .setNewsType(scenario.getTertiary())
                    .setNetwork()
                    .setDetailTime(pageTracker.getElapsedSeconds())
                    .setNewsId(newsItem.getContentId())
                    .setNewsTitle(newsItem.getTitle())
                    .setFrom((byte) 0)
                    .report();
            // reportEvent reads the same elapsed seconds, so it must run before
            // pageTracker.reset().
            reportEvent();
            pageTracker.reset();
        }
        ContentManager.INSTAMCE.getCallback().onActivityHidden(this);
    }

    /**
     * 解析Intent
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // The activity closes itself if there is no intent, no news item, or an empty original
        // URL. An exception thrown while reading extras is only printed, and the activity stays
        // open with nothing loaded.
        if (intent == null) {
            finish();
            return;
        }
        try {

            scenario = intent.getParcelableExtra(":scenario");


            newsItem = (NewsItem) intent.getSerializableExtra(":news");
            fromSource = intent.getIntExtra(":from", 1);

            if (newsItem == null || TextUtils.isEmpty(newsItem.getOriginalUrl())) {
                finish();
                return;
            }
            // The page loaded is getOriginalUrl(), but currentUrl, which the share button sends,
            // starts from getUrl() and later follows in-page navigation.
            currentUrl = newsItem.getUrl();
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, ContentManager.INSTAMCE.getVisibleTimeout());
            webView.loadUrl(newsItem.getOriginalUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化UI
     */
    private void initViews() {
        RelativeLayout rlTitleView = (RelativeLayout) findViewById(R.id.rl_actionbar);
        rlTitleView.setBackgroundResource(R.color.news_news_app_title_background);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        webView = (BaseWebView) findViewById(R.id.inter_web);
        errView = (NewsDetailActivityErrView) findViewById(R.id.detail_err_view);
        // JavaScript and DOM storage are enabled and file access is turned off. A fixed token is
        // appended to the default user agent. Zoom stays possible, but the on-screen zoom buttons
        // are hidden from API 11 onward.
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            String app_user_agent = webSettings.getUserAgentString() + " " + "Liebao";
            webSettings.setUserAgentString(app_user_agent);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                webSettings.setDisplayZoomControls(false);
            }
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentUrl = url;

                handler.removeMessages(1);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, ContentManager.INSTAMCE.getVisibleTimeout());

                if (webHook != null) {
                    if (webHook.shouldOverrideUrl(view, url)) {
                        return true;
                    }
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The pending timeout is cancelled and message 2 is posted before webHook is
                // consulted, so the error layout appears even when the hook reports the error as
                // handled.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(2);
                msg.arg1 = errorCode;
                msg.obj = new String[]{description, failingUrl};
                handler.sendMessage(msg);

                if (webHook != null) {
                    if (webHook.handleError(view, errorCode, description, failingUrl)) {
                        return;
                    }
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (webHook != null) {
                    if (webHook.onReceivedSslError(view, handler, error)) {
                        return;
                    }
                }

                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                if (webHook != null) {
                    if (webHook.onClientCertRequest(view, request)) {
                        return;
                    }
                }

                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (webHook != null) {
                    if (webHook.onReceivedHttpAuthRequest(view, handler, host, realm)) {
                        return;
                    }
                }

                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (webHook != null) {
                    if (webHook.onFormResubmit(view, dontResend, resend)) {
                        return;
                    }
                }

                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                if (webHook != null) {
                    if (webHook.onJsDialog(view, realm, account, args)) {
                        return;
                    }
                }

                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (webHook != null) {
                    if (webHook.onJsAlert(view, url, message, result)) {
                        return true;
                    }
                }

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (webHook != null) {
                    if (webHook.onJsPrompt(view, url, message, defaultValue, result)) {
                        return true;
                    }
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (webHook != null) {
                    if (webHook.onJsConfirm(view, url, message, result)) {
                        return true;
                    }
                }

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 60) {
                    handler.removeMessages(1);
                }
                updateProgress(newProgress);
                if (webHook != null) {
                    if (webHook.handleCode(view, newProgress)) {
                        return;
                    }
                }
            }
        });

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set on every tap, including taps ignored by the guard below;
                // onDestroy reports it.
                shareClicked = 1;
                if (!shareInProgress && newsItem != null) {
                    shareInProgress = true;
                    String shareTitle = getResources().getString(R.string.news_onews_sdk_share_title);
                    String shareUrl = currentUrl;
                    Logger2.logNewsDetail("shareUrl==" + shareUrl);
                    shareText(currentUrl, shareTitle);
                }
            }
        });

        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateScrollPercent();
            }
        });
        errView.setContentIdErrBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

    }

    /**
     * Tracks loading progress across callbacks. lastProgress is the last raw WebView value
     * accepted, displayProgress is the highest value shown so far, and finished stops the bar from
     * being shown again after completion.
     */
    private class ProgressState {
        private final int MAX_PROGRESS = 100;
        private boolean finished = false;
        private int lastProgress = 0;
        private int displayProgress = 0;

        public void complete() {
            this.finished = true;
            this.lastProgress = MAX_PROGRESS;
            this.displayProgress = MAX_PROGRESS;
        }

    }

    /**
     * Returns -1 if maxProgress is zero or less, or if progress is negative. With max 100, the
     * limits are 40, 33 (40/1.2 truncated) and 50. Values up to 33 are scaled by 1.2, for example
     * 30 becomes 36 and 33 becomes 39. Values from 34 to 50 stay the same. Values above 50 are
     * scaled by 1.1, for example 60 becomes 66 and 95 becomes 104, then clamped to 100. The result
     * never falls below an earlier result.
     */
    private int calculateProgress(int progress, int maxProgress) {
        if (maxProgress <= 0 || progress < 0) return -1;
        if (progress < maxProgress) {
            int firstLimitProgress = (int) (0.4 * maxProgress);
            int firstLimitProgress1 = (int) (firstLimitProgress / 1.2F);
            int secondLimitProgress = (int) (0.5 * maxProgress);
            if (progress <= firstLimitProgress1) {
                // A compound assignment with a float truncates back to int, so 33 * 1.2 = 39.6
                // gives 39.
                progress *= 1.2F;
                if (progress > firstLimitProgress) {
                    progress = firstLimitProgress;
                }
            } else if (firstLimitProgress1 < progress && progress <= secondLimitProgress) {
            } else {
                progress *= 1.1F;
            }
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        // Keeps the bar from moving backwards. After 33 is shown as 39, a raw 34 still returns 39.
        if (progressState.displayProgress > progress) {
            progress = progressState.displayProgress;
        } else {
            progressState.displayProgress = progress;
        }
        return progress;
    }

    private void updateProgress(int newProgress) {
        // Values that are repeated or going down are dropped. After complete() sets lastProgress
        // to 100, every later call returns here, so navigations after the first full load never
        // move or show the bar again.
        if (progressState.lastProgress >= newProgress) return;
        progressState.lastProgress = newProgress;

        int progress = calculateProgress(newProgress, progressState.MAX_PROGRESS);
        if (progress < 0) return;

        progressBar.setProgress(progress);
        // On reaching 100, the bar is hidden 100 ms later through handler message 0, so the full
        // bar is briefly visible. complete() marks the load finished.
        if (progress >= progressState.MAX_PROGRESS) {
            Message finish = new Message();
            finish.what = 0;
            handler.sendMessageDelayed(finish, 100);
            progressState.complete();
        } else if (!progressState.finished) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public void shareText(String url, String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        // FLAG_ACTIVITY_NO_HISTORY is set only below API 23. If no activity can handle the
        // chooser, the exception is printed and nothing else happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        try {
            startActivity(Intent.createChooser(sendIntent, title));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; exitActivity then calls finish again.
        super.onBackPressed();
        exitActivity(false);
    }

    private void onBackClicked() {
        exitActivity(true);
    }

    private void exitActivity(boolean fromBackBtn) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentManager.INSTAMCE.removeActivity(this);
        // If no scroll was ever recorded (still -1) or it was 0, one last measurement is taken
        // from the current WebView state before the report is sent.
        if (scrollPercent <= 0) {
            updateScrollPercent();
        }
        LocalServiceSdk.sendDetailPercent(AppEnvUtils.getAppContext(), newsItem, scenario, fromSource, scrollPercent, sourceTag, getShareClicked(), getPageSource(), channelTag, extraTag);
        // Removes any delayed messages, such as the 100 ms hide, so they cannot touch views after
        // destruction. The WebView is destroyed last, after the final scroll measurement has used
        // it.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
    }

    private void reportEvent() {
        // Checked in order: source 4, then a non-empty channelTag and extraTag, then source 56,
        // and otherwise the plain dwell report. When source 4 has both tags, the fallback report
        // still wins.
        if (fromSource == 4) {
            NewsReporter.reportContentDwellFallback(newsItem, pageTracker.getElapsedSeconds(), sourceTag);
        } else if (!TextUtils.isEmpty(channelTag) && !TextUtils.isEmpty(extraTag)) {
            NewsReporter.reportContentDwellWithRef(newsItem, scenario, pageTracker.getElapsedSeconds(), channelTag, extraTag);
        } else if (fromSource == 56) {
            NewsReporter.reportContentDwellWithDefaultHeader(newsItem, scenario, pageTracker.getElapsedSeconds(), channelTag);
        } else {
            NewsReporter.reportContentDwell(newsItem, scenario, pageTracker.getElapsedSeconds());
        }
    }

    private void updateScrollPercent() {
        // Percent equals the bottom of the visible area divided by the scaled content height. For
        // example, scrollY 500, view height 1000, content height 2000 and scale 1.5 give 1500 *
        // 100 / 3000 = 50. The value is rewritten while it is below 100, so it follows the latest
        // position rather than the maximum. Once it reaches 100 or more (it can go past 100), it
        // is frozen.
        if (scrollPercent < 100) {
            int scrollViewContentHeight = webView.getContentHeight();
            float scale = webView.getScale();
            int scrollViewbottom = webView.getHeight();
            int scrollY = webView.getScrollY();
            float backPencent = scrollY + scrollViewbottom;
            float goneHeight = scrollViewContentHeight * scale;
            // Zero before the page has laid out any content; returning here avoids dividing by
            // zero.
            if (goneHeight == 0) return;
            int percent = (int) ((backPencent * 100 / goneHeight));
            if (scrollPercent == 100) {
                if (progressState.lastProgress < 80) {
                    scrollPercent = progressState.lastProgress;
                }
            } else {
                scrollPercent = percent;
            }
        }
    }

}
