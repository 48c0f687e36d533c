/*
 * Carries a share type code that is 0 by default; toString prints it after the timings.
 */
package com.special.news.event;

public class WebViewShareEvent extends BaseEvent {
	private int shareType;
	
	public int getShareType() {
		return shareType;
	}
	
	@Override
	public String toString() {
		return String.format("EventWebViewReportShare %s -> %s", super.toString(), shareType);
	}

}
