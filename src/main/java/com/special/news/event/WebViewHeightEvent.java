/*
 * Carries a web view height value; toString prints it after the BaseEvent timings, e.g. "-> 480".
 */
package com.special.news.event;

public class WebViewHeightEvent extends BaseEvent {
	private int height;

	public WebViewHeightEvent(int height) {
		this.height = height;
	}
	
	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return String.format("EventSetWebViewHeight %s -> %s", super.toString(), height);
	}
}
