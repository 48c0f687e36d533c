/*
 * Static helpers that build each kind of event and queue it on the EventManager singleton. Most
 * send at once; the two display helpers use sendEventDelayed, so listeners see those events only
 * after the delay. All of them call sendEvent directly rather than BaseEvent.post.
 */
package com.special.news.event;

import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.util.List;

/**
 * Dispatchers for each type of events
 *
 */
public class EventDispatcher {
	
	/**
	 * Delay in milliseconds for display-news events; both delays are mutable statics shared by
	 * every caller.
	 */
	private static long shortDelay = 200;
	/**
	 * Delay in milliseconds for display-ad events, longer than shortDelay.
	 */
	private static long longDelay = 500;
	
	
	/** News Management Events **/
	
	public static void postLoadMore(int position) {
		EventManager.getInstance().sendEvent(new NewsLoadMoreEvent(position));
	}
	
	public static void postRefresh(int channelId, int position) {
		EventManager.getInstance().sendEvent(new NewsLoadRefreshEvent(channelId, position));
	}
	
	public static void postNewsBody(ONewsScenario scenario, List<NewsItem> items) {
		EventManager.getInstance().sendEvent(new NewsListEvent(scenario, items));
	}
	
	/** WebView Events **/
	public static void postScroll(int scrollY) {
		EventManager.getInstance().sendEvent(new WebViewScrollEvent(scrollY));
	}
	
	public static void postOpenBrowser(String url) {
		EventManager.getInstance().sendEvent(new OpenBrowserEvent(url));
	}
	
	public static void postFontStyle(int style) {
		EventManager.getInstance().sendEvent(new WebViewFontStyleEvent(style));
	}
	
	public static void postReload() {
		EventManager.getInstance().sendEvent(new NewsReloadEvent());
	}
	
	public static void postReadState(boolean read) {
		EventManager.getInstance().sendEvent(new NewsReadStateEvent(read));
	}
	
	/** Display News Event **/
	public static void postDisplayNews(NewsItem item) {
		// A news item shown now reaches listeners 200 ms later, once that time has passed on the
		// handler thread's queue, after any earlier messages already due.
		EventManager.getInstance().sendEventDelayed(new DisplayNewsEvent(item), shortDelay);
	}
	
	public static void postDisplayAd() {
		EventManager.getInstance().sendEventDelayed(new DisplayAdEvent(), longDelay);
	}
	
	public static void postWebViewProgress(String url, int progress) {
		EventManager.getInstance().sendEvent(new WebViewLoadProgressEvent(url, progress));
	}
	
	public static void postWebViewLoadFinish(String url) {
		EventManager.getInstance().sendEvent(new WebViewLoadFinishEvent(url));
	}
}
