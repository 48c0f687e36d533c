package com.special.news.event;

/**
 * Indicate an Ad being displayed to user
 *
 */
public class DisplayAdEvent extends BaseEvent {
	
	@Override
	public String toString() {
		// Posted with a 500 ms delay by EventDispatcher.postDisplayAd. The output ends in a space.
		return String.format("EventDisplayAd %s ", super.toString());
	}
	
}
