/*
 * Pairs a scenario with the id of a news item read in it.
 */
package com.special.news.event;

import com.special.news.model.ONewsScenario;

public class NewsReadEvent extends BaseEvent {

	private ONewsScenario scenario;
	private String newsId;

	public NewsReadEvent(ONewsScenario scenario, String newsId) {
		this.scenario = scenario;
		this.newsId = newsId;
	}
	
	public ONewsScenario getScenario() {
		return scenario;
	}
	
	public String getNewsId() {
		return newsId;
	}
	
	@Override
	public String toString() {
		// Requires a non-null scenario for getHexId; a null newsId prints as "null".
		return String.format("EventNewsRead %s %s -> %s", super.toString(), scenario.getHexId(), newsId);
	}
}
