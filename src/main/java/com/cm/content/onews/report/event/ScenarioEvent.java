/*
 * Builds the act "10" report event that marks a scenario; it stores the scenario id and creation
 * time in seconds and serialises both after the act key.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景事件
 *
 */
public class ScenarioEvent extends BaseEvent {

    private String scenario;
    private String eventTime;

    public ScenarioEvent(String scenarioId) {
        super("10");
        scenario = scenarioId;
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Takes the hex id from scen, which must be non-null.
     */
    public ScenarioEvent(ONewsScenario scen, NewsItem item) {
        super("10");
        scenario = scen.getHexId();
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("eventtime", eventTime);
        } catch (JSONException e) {
        }

        return jsonObject;
    }
   
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScenarioEvent))
            return false;

        ScenarioEvent that = (ScenarioEvent) o;

        if (scenario != null ? !scenario.equals(that.scenario) : that.scenario != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return scenario != null ? scenario.hashCode() : 0;
    }
}
