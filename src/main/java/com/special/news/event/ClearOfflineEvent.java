/*
 * Event with no data whose toString gives a fixed label without the BaseEvent timings.
 */
package com.special.news.event;

public class ClearOfflineEvent extends BaseEvent {	
	@Override
	public String toString() {
		return String.format("EventClearOffline");
	}

}
