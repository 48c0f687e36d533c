/*
 * Asks listeners to open a URL, sent by EventDispatcher.postOpenBrowser.
 */
package com.special.news.event;

public class OpenBrowserEvent extends BaseEvent {
	private String url;
	
	public OpenBrowserEvent(String url) {
		super();
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null url as "null".
		return String.format("EventOpenBrowser %s -> %s", super.toString(), String.valueOf(url));
	}
}
