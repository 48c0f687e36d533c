/*
 * Builds the act "4" report event for time spent on one content item. It pairs a caller-supplied
 * dwell time string with the item's id, cpack, type and display and the scenario hex id, all
 * captured when the event is constructed and written out by toJson together with the creation
 * time.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容停留事件
 *
 */
public class ContentDwellEvent extends BaseEvent {
    private String dwellTime;
    private ContentRef refer;
    private String scenario;
    private String contentId;
    private String cpack;
    private String ctype;
    private String eventTime;
    private String display;

    /**
     * Both news and scen must be non-null; time is stored as given, with no unit or range check,
     * and goes out under dwelltime.
     */
    public ContentDwellEvent(String time, ContentRef contentRef, NewsItem news, ONewsScenario scen) {
        super("4");
        this.dwellTime = time;
        this.refer = contentRef;
        this.scenario = scen.getHexId();
        contentId = news.getContentId();
        cpack = news.getCPack();
        ctype = news.getContentType();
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
                    .put("dwelltime", dwellTime)
                    .put("ctype", ctype)
                    .put("eventtime", eventTime)
                    .put("dispaly", display);
            if (refer != null) {
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
