/*
 * Event with no data; toString returns a fixed label with no BaseEvent timings.
 */
package com.special.news.event;

public class ImageConfigEvent extends BaseEvent {
	@Override
	public String toString() {
		return String.format("EventImageConfig");
	}
}
