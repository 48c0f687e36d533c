/*
 * Carries a web view's vertical scroll offset, sent by EventDispatcher.postScroll.
 */
package com.special.news.event;

public class WebViewScrollEvent extends BaseEvent {
	private int scrollY;
	
	public WebViewScrollEvent(int scrollY) {
		super();
		this.scrollY = scrollY;
	}

	public int getScrollY() {
		return scrollY;
	}

	@Override
	public String toString() {
		// Prints scrollY as text, e.g. "-> 120".
		return String.format("EventWebViewScroll %s -> %s", super.toString(), String.valueOf(scrollY));
	}
}
