/*
 * Builds the act "5" report event for how much of a content item was read. At construction it
 * copies the content id, cpack, content type and display from the NewsItem and the scenario hex
 * id, then serialises them with the completeness value and the creation time; the referring
 * content is nested under refer only when one was given.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读完成度事件
 *
 */
public class CompletenessEvent extends BaseEvent {

    private String cpack;
    private String contentId;
    private String completeness;
    private String scenario;
    private String eventTime;
    private String ctype;
    private ContentRef refer;
    private String display;

    /**
     * news and scen are dereferenced here, so both must be non-null; the completeness string is
     * stored as given, without checks.
     */
    public CompletenessEvent(String completeness, ContentRef contentRef, NewsItem news, ONewsScenario scen) {
        super("5");
        this.completeness = completeness;
        this.refer = contentRef;
        contentId = news.getContentId();
        cpack = news.getCPack();
        ctype = news.getContentType();
        scenario = scen.getHexId();
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.display = news.getDisplay();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("contentid", contentId)
                    .put("cpack", cpack)
                    .put("completeness", completeness)
                    .put("ctype", ctype)
                    .put("eventtime", eventTime)
                    .put("dispaly", display);
            if (refer != null)
                jsonObject.put("refer", refer.toJson());

        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
