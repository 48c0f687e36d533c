/*
 * Load-more request for a list position, sent by EventDispatcher.postLoadMore; toString prints
 * that position after the timings.
 */
package com.special.news.event;

public class NewsLoadMoreEvent extends BaseEvent {
	
	private int position = -1;
	
	public NewsLoadMoreEvent(int position) {
		this.position = position;
	}
	
	@Override
	public String toString() {
		return String.format("EventNewsLoadMore %s -> %s", super.toString(), String.valueOf(position));
	}
	
}
