/*
 * Builds the act "9" report event for sharing a content item. It combines the caller's share type
 * string with the item's id, cpack, type and display and the scenario hex id, all captured at
 * construction and written by toJson with the creation time in seconds.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享事件
 *
 */
public class ShareEvent extends BaseEvent {

    private String scenario;
    private String contentId;
    private String cpack;
    private String shareType;
    private String eventTime;
    private ContentRef refer;
    private String display;
    private String ctype;

    /**
     * item and scen must be non-null; shareType and refer may be null, and then sharetype and
     * refer are left out of the JSON.
     */
    public ShareEvent(NewsItem item, ONewsScenario scen, String shareType, ContentRef refer) {
        super("9");
        scenario = scen.getHexId();
        contentId = item.getContentId();
        cpack = item.getCPack();
        this.shareType = shareType;
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.refer = refer;
        display = item.getDisplay();
        ctype = item.getContentType();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario", scenario)
                    .put("contentid", contentId)
                    .put("cpack", cpack)
                    .put("sharetype", shareType)
                    .put("eventtime", eventTime)
                    .put("display", display)
                    .put("ctype", ctype);
            if (refer != null) {
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
