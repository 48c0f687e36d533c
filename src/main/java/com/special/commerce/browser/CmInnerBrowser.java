/*
 * In-app browser activity that loads the URL from the "URL" extra in a WebView, with a toolbar of
 * back, forward, refresh and close buttons. onCreate requests the progress feature before
 * setContentView. It then finds the views, configures the WebView and hooks up clicks in that
 * order, because each step uses fields set by the step before. InnerWebViewClient updates the
 * toolbar icons through the getters here, and cookie syncing starts and stops with resume and
 * pause.
 */
package com.special.commerce.browser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cmcm.ad.interfaces.webview.BaseWebView;
import com.cmcm.ad.interfaces.webview.WebViewCompat;
import com.special.commerce.R;

/**
 * 广告内置浏览器, also the landing page of ads (AdActionHandler's route)
 */
@Route(path = "/result_page/MarketAppWebActivity")
public class CmInnerBrowser extends Activity implements View.OnClickListener {
    private LinearLayout panel;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    private BaseWebView webView;

    /**
     * The three getters let InnerWebViewClient swap icons and reach the WebView.
     */
    @NonNull
    public ImageView getForwardButton() {
        return forwardButton;
    }

    @NonNull
    public WebView getWebView() {
        return webView;
    }

    @NonNull
    public ImageView getBackButton() {
        return backButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set up front, so a caller that started this activity for a result receives
        // RESULT_OK.
        setResult(RESULT_OK);
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.cm_inner_browser, null);
        setContentView(view);
        initViews();
        initWebView();
        setButtonListeners();
        startCookieSync();
    }

    private void initViews() {
        panel = (LinearLayout) this.findViewById(R.id.panel_ll);
        backButton = (ImageView) this.findViewById(R.id.browser_back);
        forwardButton = (ImageView) this.findViewById(R.id.browser_forward);
        closeButton = (ImageView) this.findViewById(R.id.browser_close);
        refreshButton = (ImageView) this.findViewById(R.id.browser_refresh);

        panel.setBackgroundDrawable(getResources().getDrawable(R.drawable.browser_background));
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_left_arrow));
        forwardButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.browser_right_arrow));
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_close));
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_refresh));

        // The layout's webview element must be a BaseWebView, or this cast throws.
        webView = (BaseWebView) this.findViewById(R.id.webview);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // The URL is the "URL" extra, which startStubActivity puts in its intent.
        webView.loadUrl(
                getIntent().getStringExtra("URL"));
        webView.setWebViewClient(new InnerWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setTitle("Loading...");
                // The progress feature uses a range of 0 to 10000, so the WebView's 0 to 100
                // percent is scaled by 100; for example, 45 becomes 4500. At 100 the title changes
                // from "Loading..." to the page URL.
                setProgress(progress * 100);
                if (progress == 100) {
                    setTitle(view.getUrl());
                }
            }
        });
    }

    private void setButtonListeners() {
        setupButton(backButton);
        setupButton(forwardButton);
        setupButton(refreshButton);
        setupButton(closeButton);
    }

    /**
     * A null button is skipped, so a layout missing one does not fail here.
     */
    private void setupButton(ImageView imageButton) {
        if (imageButton == null) {
            return;
        }

        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched to a button by comparing hashCode values with the stored
        // button fields. Back and forward act only when the WebView's history allows.
        int id = v.hashCode();
        if (backButton.hashCode() == id) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (forwardButton.hashCode() == id) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (refreshButton.hashCode() == id) {
            webView.reload();
        } else if (closeButton.hashCode() == id) {
            this.finish();
        }
    }


    /**
     * createInstance must run before the getInstance calls in onResume and onPause.
     */
    private void startCookieSync() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        // Passes whether the activity is finishing along with the WebView.
        WebViewCompat.onPause(webView, isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        WebViewCompat.onResume(webView);
    }

    /**
     * All views are removed from the decor view before the normal finish.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the superclass call, and the field is cleared at the end.
        super.onDestroy();
        webView.destroy();
        webView.removeJavascriptInterface("Wormhole");
        webView = null;
    }
}
