/*
 * Keeps one shared detail WebView, built when the singleton is first created, loaded with a local
 * HTML template from the app assets and reused for every article. obtainWebView detaches that view
 * from whatever parent holds it, so a new screen can add it. It recreates the view only if the
 * field is still null. Page loads, progress, link taps and scroll direction become EventDispatcher
 * posts. touchState makes each scroll direction post once until the direction changes or
 * resetTouchState runs; cleanContent2 calls resetTouchState before it clears the page through a
 * template script call.
 */
package com.cm.content.onews.detail.webpool;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.ui.DetailWebview;
import com.special.news.channel.AppEnvUtils;
import com.special.news.event.EventDispatcher;

public class DetailWebviewPool {

    /**
     * Static, so the view outlives any screen and every caller of obtainWebView gets the same
     * instance; it is built with the context from AppEnvUtils.getAppContext.
     */
    static DetailWebview webView;
    private final String templateName = "onews__template";

    final int stateIdle = 0;
    final int stateUp = 1;
    final int stateDown = -1;

    /**
     * Scroll direction posted last. Idle means no direction has been posted since the last reset,
     * so the next scroll in either direction will post.
     */
    int touchState = stateIdle;
    private static volatile DetailWebviewPool instance;

    private boolean initialized = false;

    /**
     * The view is removed from its current parent first because Android throws if a view that
     * already has a parent is added to another ViewGroup. If an earlier creation threw before the
     * field was set, this tries again, and the result can still be null.
     */
    public DetailWebview obtainWebView() {

        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } else {
            createWebView();
        }

        return webView;
    }

    /**
     * Double-checked locking on a volatile field, so only one pool is built. The first call runs
     * the constructor, which creates the WebView at once, so that first call must come from the
     * thread that creates views.
     */
    public static DetailWebviewPool getInstance() {
        if (instance == null) {
            synchronized (DetailWebviewPool.class) {
                if (instance == null) {
                    instance = new DetailWebviewPool();
                }
            }
        }

        return instance;
    }

    private DetailWebviewPool() {
        createWebView();
    }

    /**
     * Clears the article through the template's cleanContent function while keeping the template
     * loaded. It also resets the scroll state so the next scroll posts again, and flags the view
     * to reset its title.
     */
    public void cleanContent2() {
        resetTouchState();
        webView.setNeedReSetTitle(true);
        webView.loadUrl("javascript:cleanContent()");
    }

    /**
     * Clients, settings and the touch listener are attached before the template load starts. Any
     * exception is logged and swallowed, which leaves the field as it was at the moment of the
     * throw.
     */
    private void createWebView() {
        try {
            webView = new DetailWebview(AppEnvUtils.getAppContext(), null);
            if(null != webView ){
                webView.setWebViewClient(new DetailWebClient());
                configureSettings();
                setChromeClient();
                bindTouchListener();
                // The template reads the article body and source url from here (onews__template.html).
                webView.addJavascriptInterface(webView, "onews");
                // The JavaScript interface added just above takes effect on the next page load, so
                // it has to be added before this loadUrl for the template to see the onews object.
                webView.loadUrl(getTemplateUrl());
                // Marked not ready as the load starts; DetailWebClient.onPageFinished sets it back
                // to true once the template's functions exist.
                webView.setPageReady(false);
            }
        } catch (Exception e) {
            Logger2.logWebViewPool("init WebView Pool fail !");
            e.printStackTrace();
        }
    }


    /**
     * JavaScript is enabled because the whole article flow runs through javascript: URLs. File
     * access is turned off. Zoom is built in, but the on-screen buttons are hidden from Honeycomb
     * on, where that call exists.
     */
    private void configureSettings() {
        WebSettings webSettings = null;
        //noinspection ConstantConditions
        webSettings = webView.getSettings();
        if (null != webSettings) {
            String agent = webSettings.getUserAgentString();
            // Keeps the default user agent and adds a fixed token after a space.
            webSettings.setUserAgentString(agent + " Liebao");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false);
            }
        }
    }


    private void setChromeClient() {
        webView.setWebChromeClient(new DetailChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reads the URL from the shared static view rather than from the view argument.
                EventDispatcher.postWebViewProgress(webView.getUrl(), newProgress);

            }

        });
    }

    private void bindTouchListener() {
        webView.setOnDetailWebviewTouchListener(new DetailWebview.OnDetailWebviewTouchListener() {
            @Override
            public void onTouchMove() {

            }

            @Override
            public void onScrollUp() {

                // Posts only when the direction changes: repeated scroll-up callbacks after the
                // first are dropped until a pull-down or resetTouchState.
                if (stateUp != touchState) {
                    EventDispatcher.postScroll(1);
                    touchState = stateUp;
                }


            }

            @Override
            public void onPullDown() {
                if (stateDown != touchState) {
                    EventDispatcher.postScroll(2);
                    touchState = stateDown;
                }
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }
        });

    }


    class DetailWebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Every navigation inside the view, such as a tapped link, goes to postOpenBrowser.
         * Returning true stops the WebView from loading it itself, so the template page stays in
         * place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            EventDispatcher.postOpenBrowser(url);
            return true;
        }

         /**
          * Marks the outer static view ready, not the view argument, and then posts the finished
          * URL.
          */
         @Override
         public void onPageFinished(WebView view, String url) {
             Logger2.logWebViewPool("[onPageFinished]");
             webView.setPageReady(true);
             EventDispatcher.postWebViewLoadFinish(url);
         }

    }


    class DetailChromeClient extends WebChromeClient {
    }

    public String getTemplateUrl() {
        return String.format("file:///android_asset/%s", templateName+".html");
    }

    public void resetTouchState() {
        touchState = stateIdle;
    }
}
