/*
 * Event carrying one string value.
 */
package com.special.news.event;

public class StringEvent extends BaseEvent {
	private String value;

	public StringEvent(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// The label is always "StringEvent", even for subclasses, because the class literal is
		// fixed.
		return String.format(StringEvent.class.getSimpleName() + " %s -> %s", super.toString(), value == null ? "null" : value);
	}
}
