/*
 * Refresh request for a channel and list position, sent by EventDispatcher.postRefresh.
 */
package com.special.news.event;

public class NewsLoadRefreshEvent extends BaseEvent {
	
	private int channelId = -1;
	private int position = -1;
	
	public NewsLoadRefreshEvent(int channelId, int position) {
		this.channelId = channelId;
		this.position = position;
	}
	
	@Override
	public String toString() {
		// Only channelId is printed, not position.
		return String.format("EventNewsLoadRefresh %s -> %s", super.toString(), String.valueOf(channelId));
	}
}
