/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the "launch"
 * extra: 5 or 6. Any other value, or an empty configured URL, finishes the activity. A
 * WebViewClient switches between loading, page and error views, and the error view's refresh
 * button reloads the page. start() builds the launching intent and adds a new-task flag when the
 * caller is not an Activity.
 */
package com.special.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drarivik.cloudconfig.util.NetworkUtil2;
import com.special.base.application.BaseApplication;
import com.special.splash.appcfg.AppConfigHelper;
import com.special.utils.StatusBarUtils;
import com.special.webview.WebViewEx;
import com.special.widgets.view.AnimationImageView;
import com.special.widgets.view.RefreshNotifyView;

@Route(path = "/splash/SplashWebViewActivity")
public class WifiSplashWebViewActivity extends AppCompatActivity {

    /**
     * Both URLs are read once, when the class initialises, from AppConfigHelper using the
     * application context.
     */
    private static final String userAgreementUrl = AppConfigHelper.getInstance().getUserAgreementUrl(BaseApplication.getAppContext());
    private static final String privacyPolicyUrl = AppConfigHelper.getInstance().getPrivacyPolicyUrl(BaseApplication.getAppContext());
    private WebViewEx webView;
    private AnimationImageView loadingProgress;
    private RefreshNotifyView networkErrorView;
    private int launchType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.splash_activity_webview);
        StatusBarUtils.setStatusBarColorRes(this, (ViewGroup) findViewById(R.id.rootview),
                R.color.splash_color_E55E00);


        // If reading this extra throws, the activity finishes before any WebView setup.
        try {
            String mUrl = getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            finish();
            return;
        }

        launchType = getIntent().getIntExtra("launch", 0);


        initWebView();

        String currentUrl = "";


        // Launch type 5 selects the user agreement and 6 the privacy policy; any other value
        // leaves the URL empty.
        if (launchType == 5) {
            currentUrl = WifiSplashWebViewActivity.userAgreementUrl;
        }
        if (launchType == 6) {
            currentUrl = privacyPolicyUrl;
        }

        // Covers both an unknown launch type and a configured URL that is empty.
        if (TextUtils.isEmpty(currentUrl)) {
            finish();
            return;
        }

        webView.loadUrl(currentUrl);
    }


    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        webView = (WebViewEx) findViewById(R.id.web);
        loadingProgress = (AnimationImageView) findViewById(R.id.waiting_progress);
        // 无网络
        networkErrorView = (RefreshNotifyView) findViewById(R.id.refresh_notify_view);
        networkErrorView.setRefreshImage(R.drawable.splash_all_net_error_icon);
        networkErrorView.setRefreshText(R.string.splash_strings_net_error_text);
        networkErrorView.setRefreshBtnVisible(true);
        networkErrorView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {
                networkErrorView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                reloadPage();
            }
        });

        WebViewClient webClient = new WebViewClient() {

            // Reset at every page start and set by onReceivedError, so onPageFinished can tell
            // whether the load that just ended failed.
            private boolean loadFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished also fires after a failed load. Checking the load result and the
                // network here keeps the error view visible instead of showing the failed page.
                if (loadFailed || !NetworkUtil2.isNetworkAvailable(BaseApplication.getAppContext())) {
                    showError();
                    return;
                }
                showWebView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                showError();
            }

            // Returning false keeps every link navigation inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        };

        // JavaScript and DOM storage are enabled for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Together these lay the page out at its own viewport width, scaled to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webClient);


    }

    /**
     * Each of the three show methods leaves exactly one of loading indicator, page and error view
     * visible.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the current page; the refresh button shows the loading view first.
     */
    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
     * flag is added only in that case.
     */
    public static void start(Context context, int launchType) {

        Intent intent = new Intent(context, WifiSplashWebViewActivity.class);
        intent.putExtra("launch", launchType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
