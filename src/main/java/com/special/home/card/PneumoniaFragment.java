/*
 * Shows a remote web page inside a tab fragment registered under an ARouter path. On view creation
 * it builds the views, reads the page address from CloudConfig with a built-in default, and loads
 * it, or shows the retry view when the address is blank. The web clients update a progress bar,
 * show the retry view on load errors or when the network is down after a load, and toggle a back
 * icon that steps back through WebView history. onDestroy detaches and clears the WebView,
 * including the app-wide cookie store, before destroying it.
 */
package com.special.home.card;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.cloudconfig.util.NetworkUtil2;
import com.special.base.application.BaseApplication;
import com.special.base.fragment.FragmentPageInfo;
import com.special.home.R;
import com.special.utils.DeviceInfo;
import com.special.utils.Strings;
import com.special.widgets.view.RefreshNotifyView;

@Route(path = "/home/PneumoniaFragment")
public class PneumoniaFragment extends Fragment implements FragmentPageInfo {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews needs rootView, and the load below needs the WebView that initViews
        // configures, so this order must hold.
        rootView = inflater.inflate(R.layout.pneumonia_fragment, container, false);
        initViews();
        // The last argument is the fallback used when the cloud setting provides no value.
        url = CloudConfig.getStringValue(9, "cm_covid_guide", "url", "https://m.guide.example/activity/2021-fyzc-2/");
        if (!Strings.isBlank(url)) {
            webView.loadUrl(url);
        } else {
            showError();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy, and cleanup is skipped entirely
        // if the view was never created.
        if (webView != null) {

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            // CookieManager is a process-wide singleton, so this clears cookies for every WebView
            // in the app, not only this one.
            CookieManager.getInstance().removeAllCookie();
            // Any failure during pause or destroy is swallowed; webView is nulled only when
            // destroy returns normally.
            try {
                webView.onPause();
                webView.destroy();
                webView = null;
            } catch (Throwable e) {
            }
        }
        super.onDestroy();
    }

    private View rootView;
    private WebView webView;

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            if (progressBar != null) {
                // Values outside 0 to 100 are ignored; 100 hides the bar and anything lower shows
                // it with that value.
                if (progress >= 0 && progress <= 100) {
                    if (progress != 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // A page can report finished while offline, so the network state is checked here and
            // the retry view shown instead.
            if (!NetworkUtil2.isNetworkAvailable(BaseApplication.getAppContext())) {
                showError();
                return;
            }

            // the back icon is hidden on the start page only
            if (!Strings.isBlank(url)) {
                // The back icon is hidden only when the finished address is exactly this literal;
                // a different configured address keeps the icon visible on its start page.
                if (url.equals("https://m.guide.example/activity/2021-fyzc-2/")) {
                    titleIcon.setVisibility(View.GONE);
                } else {
                    titleIcon.setVisibility(View.VISIBLE);
                }
            } else {
                titleIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any certificate error, which ends that page load without
            // showing the content.
            if (handler != null) {
                handler.cancel();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // handling the address itself.
            view.loadUrl(url);
            return true;
        }


    };

    private RefreshNotifyView refreshView;
    private ProgressBar progressBar;
    private ImageView titleIcon;
    private String url;

    @SuppressLint("JavascriptInterface")
    private void initViews() {

        webView = rootView.findViewById(R.id.web);
        refreshView = rootView.findViewById(R.id.refresh_notify_view);
        titleIcon = rootView.findViewById(R.id.iv_titleicon);
        progressBar = rootView.findViewById(R.id.progressbar_Horizontal);
        // The status bar spacer is sized to the device status bar height on API 21 and up; older
        // versions keep the layout's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBar = rootView.findViewById(R.id.status_bar);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.getStatusBarHeight(getContext()));
            statusBar.setLayoutParams(params);
        }

        refreshView.setRefreshImage(R.drawable.home_all_net_error_icon);
        refreshView.setRefreshText(R.string.home_net_error_text);
        refreshView.setRefreshBtnVisible(true);
        refreshView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {

                // The retry view and WebView swap visibility before reloading, reversing
                // showError.
                refreshView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                reloadPage();
            }
        });

        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        // onDestroy turns JavaScript off again before destroying the view.
        webView.getSettings().setJavaScriptEnabled(true);
        // Settings are applied before any load starts, because onCreateView calls loadUrl only
        // after this method returns.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached content when it is still valid and fetches from the network
        // otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void goBack() {
        // Does nothing when the WebView has no earlier history entry.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }


    private void showError() {
        // Assumes initViews has run; it reads webView and refreshView without null checks.
        webView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    public void reloadPage() {
        // Nothing is reloaded when the view is gone or no address was configured.
        if (webView == null || Strings.isBlank(url)) {
            return;
        }
        webView.reload();
    }


    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public int getPageType() {
        // Page type 2, unlike the 1 that BaseCardFragment reports.
        return 2;
    }

    @Override
    public String getTitle() {
        // The application context is used so the title and icons resolve even while the fragment
        // is not attached.
        return BaseApplication.getAppContext().getString(R.string.pneumonia_tab);
    }

    @Override
    public Drawable getIcon() {
        return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.home_tab_pneumonia, BaseApplication.getAppContext().getTheme());
    }

    @Override
    public Drawable getSelectedIcon() {
        return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.home_tab_pneumonia_selected, BaseApplication.getAppContext().getTheme());
    }
}
