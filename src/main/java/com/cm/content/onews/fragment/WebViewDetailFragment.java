/*
 * Shows one news item's original page in a DetailWebview and falls back when the page loads too
 * slowly. setupWebView builds and configures the view; displayNews then loads the URL and calls
 * initViews, which arms a delayed task. If load progress for the current URL is still below the
 * configured threshold when that task runs, it marks the fragment timed out, changes the item's
 * action, asks the host activity to show the item again and sends a load report. Once timedOut is
 * set, progress and finish events stop and link taps are no longer sent to the browser. The first
 * matching page-finish event schedules finish loading and posts the display-ad event;
 * onDestroyView cancels a pending task.
 */
package com.cm.content.onews.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.content.onews.icon.NetworkUtils;
import com.special.news.model.HexFormatter;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.ui.DetailWebview;
import com.cm.content.onews.ui.WifiNewsOnePageDetailActivity;
import com.cm.content.onews.view.NewsReporter;
import com.special.news.channel.AppEnvUtils;
import com.special.news.config.NewsSdk;
import com.special.news.event.BaseEvent;
import com.special.news.event.EventDispatcher;
import com.special.news.event.WebViewLoadFinishEvent;
import com.special.news.event.WebViewLoadProgressEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class WebViewDetailFragment extends NewsDetailFragment {

	/**
	 * Touch states; a scroll event is posted only when the state changes.
	 */
	final int stateIdle = 0;
	final int stateActive = 1;
	final int stateInvalid = -1;
	int touchState = stateIdle;
	private boolean initialized = false;
	/**
	 * Delay before the fallback task runs, taken from the Wi-Fi or mobile setting of the news
	 * config.
	 */
	private int delayMillis = 0;
	/**
	 * Set only by the fallback task; afterwards progress and finish events are suppressed.
	 */
	private boolean  timedOut = false;
	private Runnable autoLoadTask;
	private String currentUrl;
	/**
	 * Latest progress reported for currentUrl; the fallback task compares it with the load
	 * threshold.
	 */
	private int readProgress2;
	private DetailWebview webView2;

	/**
	 * Packs the item, scenario, source and related ids into the fragment arguments under
	 * colon-prefixed keys.
	 */
	public static WebViewDetailFragment newInstance2(NewsItem model,
			ONewsScenario scenario, int from, String contentId, String upack) {
		WebViewDetailFragment fragment = new WebViewDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(":scenario", scenario);
		args.putInt(":from", from);
		args.putSerializable(":news", model);
		args.putString(":related_contentid", contentId);
		args.putString(":related_upack", upack);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected DetailWebview getWebView() {
		return webView2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logNewsDetail("NewsWebViewFluxDetailFragment mONews=" + newsModel);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger2.logNewsDetail("NewsOnePageFluxDetailFragment onDestroyView");
		// Removes a pending fallback task so it cannot run after the view is gone.
		if(autoLoadTask != null) {
			Logger2.logNewsDetail("NewsOnePageFluxDetailFragment onDestroyView  removeCallbacks ");
			handler.removeCallbacks(autoLoadTask);
			autoLoadTask = null;
		}
	}

	@Override
	protected void displayNews(NewsItem itemModel) {
		EventDispatcher.postReadState(true);

		// currentUrl is set only when a load starts, and the progress and finish filters in
		// onEventInUiThread depend on it.
		if (newsModel.getOriginalUrl() != null && getWebView() != null) {
			String urlWithParameter = newsModel.getOriginalUrl();
			urlWithParameter = urlWithParameter + fontSizeQuery();
			Logger2.logNewsDetail("urlWithParameter : " + urlWithParameter);
			getWebView().loadUrl(urlWithParameter);
			currentUrl = urlWithParameter;
		}
		// The fallback timer is armed even when no URL was loaded.
		initViews();
	}

	/**
	 * Builds the font-size suffix for action "0x08" only; e.g. with fontSizeLevel 2 and a URL
	 * already holding "?x=1" it returns "&fontSize=2", with no '?' in the URL it returns
	 * "?fontSize=2", and for any other action it returns "".
	 */
	private String fontSizeQuery() {
		String separator = "";
		if ("0x08".equals(newsModel.getAction())) {
			String url = newsModel.getOriginalUrl();
			if (url.contains("?")) {
				separator = "&";
			}else {
				separator = "?";
			}
			return  separator + "fontSize=" + fontSizeLevel;
		}
		return  "";
	}


	private void initViews() {

		// No timer is armed unless the SDK is initialized, a network is available and the config
		// exists.
		if (NewsSdk.instance.isInitialized() && NetworkUtils.isNetworkAvailable(getContext())
			&& NewsSdk.instance.getNewsConfig() != null) {

			delayMillis = 0;
			if (NetworkUtils.isWifiConnected(getContext())) {
				delayMillis = NewsSdk.instance.getNewsConfig().getWifi();
			} else {
				delayMillis = NewsSdk.instance.getNewsConfig().getMobile();
			}

			autoLoadTask = new Runnable() {
				@Override
				public void run() {
					try {
						// E.g. with a load threshold of 80 and progress already at 85, the task
						// returns and changes nothing.
						if (readProgress2  >= NewsSdk.instance.getNewsConfig().getLoad()) {
							return;
						}

						// Stops further reporting and marks the timeout before the item is shown
						// again.
						shouldReport = false;
						timedOut = true;
						refreshAdState();
						newsModel.setAction(HexFormatter.formatHex(2));

						// Any exception in these steps, a failed cast included, is swallowed by
						// the catch below.
						WifiNewsOnePageDetailActivity activity = (WifiNewsOnePageDetailActivity) getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.updateNews(newsModel, scenario);
						}
						// Page states 55 and 56 report with the related content id; other states
						// report without it. Each report carries the delay as a string.
						if (pageState == 55) {
							NewsReporter.reportContentLoadWithRef(newsModel, scenario, relatedContentId, "" + delayMillis);
						} else if (pageState == 56) {
							NewsReporter.reportContentLoadWithRef(newsModel, scenario, relatedContentId, "" + delayMillis);
						} else {
							NewsReporter.reportContentLoad(newsModel, scenario, "" + delayMillis);
						}
					} catch (Exception e) {
					}
				}
			};
			handler.postDelayed(autoLoadTask, delayMillis);
		}
	}

	@Override
	protected void setupWebView() {
		try {
			Context context = AppEnvUtils.getAppContext();
			if(context == null){
				context = AppEnvUtils.getAppContext();
			}
			// Built with the application context; the client, settings, chrome client and touch
			// listener are then attached in that order.
			webView2 = new DetailWebview(context, null);
			if (webView2 != null) {
				webView2.setWebViewClient(new DetailWebViewClient());
				loadNewsData();
				setHtml();
				showContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  设置 WebView 参数
	 */
	private void loadNewsData(){

		WebSettings ws = getWebView().getSettings();
		if(ws != null){
			final String userAgent = ws.getUserAgentString();
			// 在原来的 user-agent 后面添加标识
			ws.setUserAgentString(userAgent + " Lynxview");
			ws.setJavaScriptEnabled(true);
			ws.setBuiltInZoomControls(true);//显示放大缩小 controler
			ws.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

			ws.setUseWideViewPort(true);
			ws.setDefaultTextEncodingName("UTF-8"); // 加载UTF-8编码的页面

			ws.setUseWideViewPort(true);
			ws.setDomStorageEnabled(true);
			// Local file access is turned off while JavaScript and DOM storage stay on.
			ws.setAllowFileAccess(false);

			// On API 11 and above this hides the on-screen zoom buttons while pinch zoom stays
			// enabled.
			if(Build.VERSION.SDK_INT >= 11){
				ws.setDisplayZoomControls(false);
			}
		}

	}

	private void setHtml(){
		getWebView().setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// After a timeout, progress is no longer posted, so readProgress2 stops changing.
				if(!timedOut) {
					EventDispatcher.postWebViewProgress(getWebView().getUrl(), newProgress);
				}
			}

		});
	}

	private void showContent(){
		getWebView().setOnDetailWebviewTouchListener(new DetailWebview.OnDetailWebviewTouchListener(){

			@Override
			public void onScrollUp() {
				// Repeated scroll-ups post one event until a pull-down changes the state, and the
				// reverse.
				if (stateActive != touchState) {
					EventDispatcher.postScroll(1);
					touchState = stateActive;
				}
			}

			@Override
			public void onTouchMove() {
			}

			@Override
			public void onSwipeLeft() {
			}

			@Override
			public void onSwipeRight() {
			}

			@Override
			public void onPullDown() {
				if (stateInvalid != touchState) {
					EventDispatcher.postScroll(2);
					touchState = stateInvalid;
				}
			}
		});
	}


	@Override
	public void onEventInUiThread(BaseEvent event) {
		// Events arriving after the activity is gone are dropped.
		if (isActivityGone()) {
			return;
		}

		if (event instanceof WebViewLoadProgressEvent) {
			// Progress is recorded only for the URL this fragment loaded.
			if(!TextUtils.isEmpty(currentUrl)){
				if(currentUrl.equals(((WebViewLoadProgressEvent) event).getUrl())){
					readProgress2 = ((WebViewLoadProgressEvent) event).getProgress();
				}
			}
		} else if (event instanceof WebViewLoadFinishEvent) {
			// With no currentUrl any finish event passes; otherwise a different URL is ignored.
			if (!TextUtils.isEmpty(currentUrl)) {
				if (currentUrl.equals(((WebViewLoadFinishEvent) event).getUrl()) == false) {
					return;
				}
			}

			// Only the first accepted finish event acts, since the flag is never cleared here.
			if (initialized) {
				return;
			}
			scheduleFinishLoading();
			EventDispatcher.postDisplayAd();
			initialized = true;

		}else {
			super.onEventInUiThread(event);
		}
	}


	class DetailWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Before a timeout, a navigation with an unknown hit type returns false so the WebView
			// loads it itself; any other navigation is posted as an open-browser event and
			// blocked. After a timeout every navigation is blocked.
			if (!timedOut) {
				try {
					WebView.HitTestResult hitestresult = webView2.getHitTestResult();
					if (hitestresult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
						return false;
					}
					EventDispatcher.postOpenBrowser(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger2.logWebViewPool("[onPageFinished]");
			// The page is marked ready even after a timeout; only the finish event is suppressed.
			getWebView().setPageReady(true);
			if (!timedOut) {
				EventDispatcher.postWebViewLoadFinish(url);
			}

		}
	}

}
