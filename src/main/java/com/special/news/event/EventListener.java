package com.special.news.event;

/**
 * Event listener for ONews events
 */
public interface EventListener {
	/**
	 * Called on the EventManager handler thread for every event, so implementations must check the
	 * type themselves and return quickly.
	 */
	public void onEvent(BaseEvent event);
}
