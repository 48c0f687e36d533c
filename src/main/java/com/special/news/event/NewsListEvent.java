/*
 * Carries a scenario and its list of news items, as sent by EventDispatcher.postNewsBody.
 */
package com.special.news.event;

import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.util.List;

public class NewsListEvent extends BaseEvent {
	private ONewsScenario scenario;
	private List<NewsItem> items;
	
	public NewsListEvent(ONewsScenario scenario, List<NewsItem> items) {
		this.scenario = scenario;
		this.items = items;
	}
	
	public ONewsScenario getScenario() {
		return scenario;
	}
	
	public List<NewsItem> getItems() {
		return items;
	}
	
	@Override
	public String toString() {
		// Needs non-null scenario and items; only the list size is printed, e.g. "-> 12" for
		// twelve items.
		return String.format("EventNewsBody %s %s -> %s", super.toString(), scenario.getHexId(), String.valueOf(items.size()));
	}
	
}
