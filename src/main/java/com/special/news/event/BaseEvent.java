/*
 * Common base for events: post() stamps createdAt and queues the event through the EventManager
 * singleton, and toString reports durations as differences of the three timestamps.
 */
package com.special.news.event;

import android.os.Message;

/**
 * Each event posted to EventManager must extend this class
 *
 */
public class BaseEvent {
	
	protected long createdAt = 0;
	protected long enqueuedAt = 0;
	protected long finishedAt = 0;
	protected int priority = 0;
	
	private final static int WHAT = 20140508;
	
	/**
	 * Matches only the what code that EventManager.sendEvent writes, so other messages on the same
	 * handler are ignored.
	 */
	public static boolean isEventMessage(Message m) {
		return m.what == WHAT && m.obj != null && 
				m.obj instanceof BaseEvent;
	}
	
	public void post() {
		createdAt = System.currentTimeMillis();
		EventManager.getInstance().sendEvent(this);
	}
	
	@Override
	public String toString() {
		return String.format("(:LIFE-TIME %d :IN-QUEUE %d :WORK-TIME %d)",
				finishedAt - createdAt,
				enqueuedAt - createdAt,
				finishedAt - enqueuedAt);
	}
}
