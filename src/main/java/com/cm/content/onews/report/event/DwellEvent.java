/*
 * Builds the act "3" report event for dwell time in a scenario, not tied to a content item. Either
 * constructor records the scenario id, the dwell time string and the creation time in seconds, and
 * toJson adds these after the act key.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停留事件
 *
 */
public class DwellEvent extends BaseEvent {

	private String scenario;
	private String dwellTime;
	private String eventTime;

	public DwellEvent(String scenarioId, String time) {
		super("3");
		scenario = scenarioId;
		dwellTime = time;
		eventTime = String.valueOf(System.currentTimeMillis() / 1000);
	}

	public DwellEvent(ONewsScenario scen, NewsItem item, String dwellTime) {
		super("3");
		// Reads the hex id, so scen must be non-null.
		this.scenario = scen.getHexId();
		this.dwellTime = dwellTime;
		this.eventTime = String.valueOf(System.currentTimeMillis() / 1000);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = super.toJson();
		try {
			jsonObject.put("scenario", scenario).put("dwelltime", dwellTime).put("eventtime", eventTime);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
}
