/*
 * Builds the act "7" report event that describes why a content item was filtered out. The
 * constructor captures the item's content fields, source and category list, the removed and full
 * keyword lists, and the scenario hex id. toJson writes the content fields plus a nested reason
 * object that buildReason assembles from source, categories, keywords and other.
 */
package com.cm.content.onews.report.event;

import com.special.news.model.ONewsScenario;
import com.special.news.model.NewsItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤事件
 *
 */
public class FilterReasonEvent extends BaseEvent {
    private String cpack;
    private String contentId;
    private String scenario;
    private String eventTime;
    private ContentRef refer;
    private String display;
    private String ctype;


    private String source;
    /**
     * The lists are stored as passed, not copied, and are read only when toJson runs, so changes
     * to them after construction appear in the output.
     */
    private List<String> categories;
    private List<String> keywords;
    private List<String> other;


    public FilterReasonEvent(NewsItem item,
            ONewsScenario scen,
            ContentRef refer,
            List<String> removedKeywords,
            List<String> allKeywords) {
        super("7");
        scenario = scen.getHexId();
        contentId = item.getContentId();
        cpack = item.getCPack();
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        this.refer = refer;
        display = item.getDisplay();

        this.source = item.getSource();
        this.categories = item.getCategoryList();
        // removedKeywords are reported under keywords and allKeywords under other in the reason
        // object.
        this.keywords = removedKeywords;
        this.other = allKeywords;
        this.ctype = item.getContentType();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("scenario",scenario)
                    .put("contentid", contentId)
                    .put("cpack", cpack)
                    .put("eventtime", eventTime)
                    .put("display", display)
                    .put("reason", buildReason())
                    .put("ctype", ctype);
            if (refer != null){
                jsonObject.put("refer", refer.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    private JSONObject buildReason(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null source leaves its key out, but the three array keys below are always written,
            // even for null or empty lists, because toJsonArray never returns null.
            if (source != null) {
                jsonObject.put("source", source);
            }
            JSONArray jsonArray = toJsonArray(categories);
            if (jsonArray != null) {
                jsonObject.put("categories", jsonArray);
            }
            jsonArray = toJsonArray(keywords);
            if (jsonArray != null) {
                jsonObject.put("keywords", jsonArray);
            }
            jsonArray = toJsonArray(other);
            if(jsonArray != null){
                jsonObject.put("other", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns a new array holding the strings in list order, or an empty array for a null or empty
     * list.
     */
    private JSONArray toJsonArray(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if(list == null || list.isEmpty()) {
            return jsonArray;
        }
        for (String keyword : list) {
            jsonArray.put(keyword);
        }
        return jsonArray;
    }

}
