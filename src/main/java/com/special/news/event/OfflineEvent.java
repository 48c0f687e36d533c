/*
 * Offline caching report; toString prints cachedCount then totalCount after the timings, and both
 * start at 0.
 */
package com.special.news.event;

public class OfflineEvent extends BaseEvent {
	private int cachedCount;
	private int totalCount;
	private boolean enabled = true;
	
	@Override
	public String toString() {
		return String.format("EventOffline %s %s -> %s", super.toString(), String.valueOf(cachedCount), String.valueOf(totalCount));
	}
}
