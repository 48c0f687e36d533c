/*
 * Reload signal with no payload, sent by EventDispatcher.postReload; toString is BaseEvent's.
 */
package com.special.news.event;

public class NewsReloadEvent extends BaseEvent {
	
}
