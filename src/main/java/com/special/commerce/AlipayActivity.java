/*
 * Loads the URL from the finance_navigate_url extra into a WebView that is the whole content view,
 * with JavaScript on. Back first walks the page history, and the WebView is destroyed when the
 * activity ends.
 */
package com.special.commerce;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a finance ad's page (extra finance_navigate_url) in a WebView.
 */
public class AlipayActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("finance_navigate_url");
        // With no URL there is nothing to show, so the activity closes before a WebView is made;
        // webView then stays null, which is why onBackPressed and onDestroy check it.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
