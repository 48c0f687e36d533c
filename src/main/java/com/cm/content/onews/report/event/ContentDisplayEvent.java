/*
 * Builds the act "2" report event for a content item being shown. The constructor copies the
 * item's cpack, content id, content type and display plus the scenario hex id, and toJson writes
 * them with the creation time in seconds after the act key from BaseEvent.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容显示事件
 *
 */
public class ContentDisplayEvent extends BaseEvent {

    private String cpack;
    private String contentId;
    private String scenario;
    private String eventTime;
    private String ctype;
    private String display;

    private ContentRef refer;

    public ContentDisplayEvent(ContentRef contentRef, NewsItem news, ONewsScenario scen) {
        super("2");
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.refer = contentRef;
        cpack = news.getCPack();
        contentId = news.getContentId();
        ctype = news.getContentType();
        scenario = scen.getHexId();
        display = news.getDisplay();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("contentid", contentId)
                    .put("cpack", cpack)
                    .put("eventtime", eventTime)
                    .put("ctype", ctype)
                    .put("dispaly", display);
            // A null ContentRef leaves out the refer key; otherwise the ref is serialised as a
            // nested object with type and id.
            if (refer != null) {
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
