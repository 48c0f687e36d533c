/*
 * Night-mode change notice whose flag stays false unless setNightMode is called; toString omits
 * the BaseEvent timings.
 */
package com.special.news.event;

/**
 * Indicate Night mode changed
 */
public class NightModeChangedEvent extends BaseEvent {

	private boolean nightMode = false;

	public NightModeChangedEvent() {
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	@Override
	public String toString() {
		return "EventNightModeChanged " + " is night mode " + nightMode;
	}
}
