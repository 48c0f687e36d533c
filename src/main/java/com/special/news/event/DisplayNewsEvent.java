/*
 * Carries the NewsItem being shown; EventDispatcher.postDisplayNews sends it after a 200 ms delay.
 */
package com.special.news.event;

import com.special.news.model.NewsItem;

/**
 * Indicate a news being displayed to user
 *
 */
public class DisplayNewsEvent extends BaseEvent {
	private NewsItem item;
	
	public DisplayNewsEvent(NewsItem item) {
		this.item = item;
	}
	
	public NewsItem getItem() {
		return item;
	}
	
	@Override
	public String toString() {
		// Needs a non-null item, since getContentId is called on it.
		return String.format("EventDisplayONews %s -> %s", super.toString(), item.getContentId());
	}
}
