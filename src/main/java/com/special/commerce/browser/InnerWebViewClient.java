/*
 * WebView client for CmInnerBrowser. It decides which link navigations leave the WebView for
 * another app, updates the back and forward icons as pages start and finish, and reports each URL
 * opened, the load time and load errors. The timing state belongs to each client instance:
 * onPageStarted stamps the start time and sets mPageLoaded, onReceivedError changes mPageLoaded,
 * and onPageFinished reports the load time only when it still equals sRedirectEnabled.
 */
package com.special.commerce.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.special.commerce.R;
import com.special.commerce.stats.WebViewLoadReport;

import java.net.URISyntaxException;

/**
 * WebView 的客户端
 */
public class InnerWebViewClient extends WebViewClient {

    @NonNull
    private CmInnerBrowser mBrowser;
    public InnerWebViewClient(@NonNull CmInnerBrowser browser) {
        mBrowser = browser;
    }
    /**
     * These static flags are shared by all instances, and mPageLoaded only ever takes one of their
     * two values. With the defaults true and false, an error during a load suppresses that page's
     * load-time report.
     */
    public static boolean sRedirectEnabled = true;
    public static boolean sErrorFlag = false;
    private boolean mPageLoaded = sRedirectEnabled;
    private long mPageStartTime;


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!TextUtils.isEmpty(url)) {
            return launchExternalIntent(url);
        }
        mBrowser.getWebView().loadUrl(url);
        return true;
    }

    public boolean launchExternalIntent(final String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        if (intent.getDataString() != null && intent.getDataString().startsWith("mms://")) {
            return false;
        }
        if (intent.getDataString() != null && intent.getDataString().startsWith("tbopen://")) {
            return false;
        }

        // rtsp returns true without launching anything, so the WebView neither loads nor hands off
        // that URL.
        if (intent.getDataString() != null && intent.getDataString().startsWith("rtsp://")) {
            return true;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("file://") || url.startsWith("ftp://"))) {
            return false;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }


        try {
            // Request code -1 means no result is expected. A false return, or any exception such
            // as no matching activity, yields false so the WebView handles the URL.
            if (mBrowser.startActivityIfNeeded(intent, -1)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start time and the mPageLoaded flag are reset for each page load.
        markPageStart();
        mPageLoaded = sRedirectEnabled;
        // The forward icon is shown as disabled at every start; onPageFinished restores it from
        // the history.
        super.onPageStarted(view, url, favicon);
        //改图标
        mBrowser.getForwardButton().setImageDrawable(mBrowser.getResources().getDrawable(R.drawable.browser_unright_arrow));


        //上报打开URL事件
        WebViewLoadReport.reportUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mBrowser.getBackButton()
                .setImageDrawable(view.canGoBack()
                        ? mBrowser.getResources().getDrawable(R.drawable.browser_left_arrow)
                        : mBrowser.getResources().getDrawable(R.drawable.browser_unleft_arrow));
        mBrowser.getForwardButton()
                .setImageDrawable(view.canGoForward()
                        ? mBrowser.getResources().getDrawable(R.drawable.browser_right_arrow)
                        : mBrowser.getResources().getDrawable(R.drawable.browser_unright_arrow));
        // mPageLoaded still equals sRedirectEnabled unless onReceivedError ran since the last
        // onPageStarted.
        if (sRedirectEnabled == mPageLoaded) {
            WebViewLoadReport.reportLoadTime(url, getLoadDuration());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The duration is measured from the last onPageStarted.
        WebViewLoadReport.reportLoadDetail(failingUrl,
                errorCode,
                getLoadDuration());
        mPageLoaded = sErrorFlag;
    }

    private void markPageStart() {
        mPageStartTime = System.currentTimeMillis();
    }


    private long getLoadDuration() {
        return System.currentTimeMillis() - mPageStartTime;
    }

}
