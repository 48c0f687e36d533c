/*
 * Builds the act "13" report event for loading one content item. It takes the loading time from
 * the caller and the content fields from the NewsItem and ONewsScenario at construction; toJson
 * serialises them under loading_time and the contentid, cpack, ctype and display keys.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadEvent extends BaseEvent {

    private String scenario;
    private String contentId;
    private String ctype;
    private String display;
    private String loadingTime;
    private String eventTime;
    private ContentRef refer;
    private String cpack;

    /**
     * Unlike the other content events, item comes before scen and the ref comes last; item and
     * scen must be non-null.
     */
    public ContentLoadEvent(NewsItem item, ONewsScenario scen, String loadingTime, ContentRef refer) {
        super("13");
        scenario = scen.getHexId();
        contentId = item.getContentId();
        ctype = item.getContentType();
        display = item.getDisplay();
        this.loadingTime = loadingTime;
        this.eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.refer = refer;
        this.cpack = item.getCPack();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            // A null field, such as a missing cpack, drops out of the output, because org.json
            // removes a key that is put with a null value.
            jsonObject.put("scenario", scenario)
                    .put("contentid", contentId)
                    .put("ctype", ctype)
                    .put("display", display)
                    .put("loading_time", loadingTime)
                    .put("eventtime", eventTime)
                    .put("cpack", cpack);
            if (refer != null) {
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }

}
