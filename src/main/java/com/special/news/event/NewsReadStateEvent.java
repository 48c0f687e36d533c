package com.special.news.event;

/**
 * Indicate news has been read or not read
 *
 */
public class NewsReadStateEvent extends BaseEvent {
	
	private boolean read;
	
	public NewsReadStateEvent(boolean read) {
		this.read = read;
	}

	@Override
	public String toString() {
		// This shares the "EventNewsRead" label with NewsReadEvent in logs.
		return String.format("EventNewsRead %s-> %s", super.toString(), read);
	}
}
