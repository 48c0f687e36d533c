/*
 * Builds the act "12" report event for an ad fill in a scenario. The constructor stamps the
 * creation time, and toJson adds scenario, ad_count, fill_count, fill_type and eventtime to the
 * act object from BaseEvent.
 */
package com.cm.content.onews.report.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告缺位事件
 *
 */
public class AdFillEvent extends BaseEvent{
    private String scenario;
    private String adCount;
    private String fillCount;
    private String fillType;
    private String eventTime;

    public AdFillEvent(String scenario, String adCount, String fillCount, String fillType) {
        super("12");
        this.scenario = scenario;
        this.adCount = adCount;
        this.fillCount = fillCount;
        this.fillType = fillType;
        // The time is taken at construction, not when serialised, as whole seconds since the
        // epoch: 12,345,678 ms becomes "12345".
        this.eventTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("ad_count", adCount)
                    .put("fill_count", fillCount)
                    .put("fill_type", fillType)
                    .put("eventtime", eventTime);
        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
