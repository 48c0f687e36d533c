/*
 * Reports that a web view finished loading a URL, sent by EventDispatcher.postWebViewLoadFinish.
 */
package com.special.news.event;

public class WebViewLoadFinishEvent extends BaseEvent {
	private String url;
	
	public WebViewLoadFinishEvent(String url) {
		super();
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		// A null url prints as "null".
		return String.format("EventWebViewLoadFinish %s -> %s", super.toString(), String.valueOf(url));
	}
}
