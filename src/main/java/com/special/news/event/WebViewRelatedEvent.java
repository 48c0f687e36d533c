/*
 * Event exposing a NewsItem through getItem; toString reports only the BaseEvent timings, not the
 * item.
 */
package com.special.news.event;

import com.special.news.model.NewsItem;

public class WebViewRelatedEvent extends BaseEvent {
	
	private NewsItem item;
	
	public NewsItem getItem() {
		return item;
	}
	
	@Override
	public String toString() {
		return String.format("EventWebViewSetRelated %s", super.toString());
	}
}
