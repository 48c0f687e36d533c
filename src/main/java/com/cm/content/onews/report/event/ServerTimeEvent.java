/*
 * Builds the act "1" report event that carries the server time of a content item. The constructor
 * copies the item's sync time, id, cpack, type and display plus the scenario hex id, and toJson
 * writes them with the creation time; equals and hashCode identify an event by scenario and
 * content id only.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器时间事件
 *
 */
public class ServerTimeEvent extends BaseEvent {

    private String cpack;
    private String contentId;
    private String scenario;
    private String serverTime;
    private String eventTime;
    private String ctype;
    private String display;
    private ContentRef refer;


    public ServerTimeEvent(ContentRef contentRef, NewsItem news, ONewsScenario scen) {
        super("1");
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.refer = contentRef;
        contentId = news.getContentId();
        // The sync time from the NewsItem is reported as servertime, next to the local eventtime
        // set above.
        serverTime = news.getSyncTime();
        cpack = news.getCPack();
        ctype = news.getContentType();
        scenario = scen.getHexId();
        display =  news.getDisplay();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("contentid", contentId)
                    .put("servertime", serverTime)
                    .put("cpack", cpack)
                    .put("eventtime", eventTime)
                    .put("ctype", ctype)
                    .put("display", display);
            if (refer != null) {
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ServerTimeEvent))
            return false;

        ServerTimeEvent that = (ServerTimeEvent) o;

        if (scenario != null ? !scenario.equals(that.scenario) : that.scenario != null)
            return false;
        return contentId != null ? contentId.equals(that.contentId) : that.contentId == null;

    }

    @Override
    public int hashCode() {
        // Null parts count as 0: scenario hash h with a null contentId gives 31 * h.
        int result = scenario != null ? scenario.hashCode() : 0;
        result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
        return result;
    }
}
