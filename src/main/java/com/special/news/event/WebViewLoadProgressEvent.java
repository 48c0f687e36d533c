/*
 * Reports a URL's load progress value, sent by EventDispatcher.postWebViewProgress.
 */
package com.special.news.event;

public class WebViewLoadProgressEvent extends BaseEvent {
	private String url;
	private int progress;
	
	public WebViewLoadProgressEvent(String url, int progress) {
		super();
		this.url = url;
		this.progress = progress;
	}

	public String getUrl() {
		return url;
	}
	
	public int getProgress() {
		return progress;
	}	

	@Override
	public String toString() {
		// Progress follows the URL after a comma, e.g. a null url at 42 prints "-> null, 42".
		return String.format("EventWebViewLoadProgress %s -> %s, %d", super.toString(), String.valueOf(url), progress);
	}
}
