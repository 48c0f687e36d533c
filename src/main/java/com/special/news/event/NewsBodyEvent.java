package com.special.news.event;

import com.special.news.model.ONewsScenario;

public class NewsBodyEvent extends BaseEvent {
	private String newsId;
	private ONewsScenario scenario;
	private String title;
	
	public String getNewsId() {
		return newsId;
	}
	
	public ONewsScenario getScenario() {
		return scenario;
	}
	
	public String getTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		// A missing scenario prints as "null". With no space before "->", the title runs into the arrow.
		return String.format("EventNewsBody %s %s %s-> %s", super.toString(), newsId, title, scenario == null ? null : scenario.getHexId());
	}
}
