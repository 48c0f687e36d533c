/*
 * Turns a raw JSON news response into a ResponseHeader and a list of NewsItem objects. parse fills
 * the header first and reads the "data" array only when the header's ret is 0, stamping each item
 * with the header's sync time and, when details are requested, its full JSON. setScenario,
 * setParseDetails and setKeepRaw must be called before parse to take effect.
 */
package com.special.news.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 新闻响应数据解析
 */
public class NewsResponse implements ResponseParser {


    ONewsScenario scenario = null;

    public void setScenario(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public ONewsScenario getScenario() {
        return scenario;
    }

    ResponseHeader header = new ResponseHeader();

    /**
     * parse appends to this list and never clears it, so parsing twice on the same object keeps
     * the items from both responses.
     */
    List<NewsItem> items = new ArrayList<>();

    private boolean keepRaw = false;
    private String rawResponse;

    boolean parseDetails = false;

    public void setParseDetails(boolean parseDetails) {
        this.parseDetails = parseDetails;
    }


    @Override
    public void parse(String rawResponse) {
        if (TextUtils.isEmpty(rawResponse)) {
            return;
        }
        // The raw text is kept when either keepRaw or parseDetails is set.
        if (keepRaw || parseDetails)
            this.rawResponse = rawResponse;
        try {
            JSONObject resp = new JSONObject(rawResponse);
            header.parseJson(resp);
            if (header.isSuccess()) {
                // The header takes whatever scenario was set before parse; it gets null if
                // setScenario was never called.
                header.setScenario(scenario);
                if (!resp.has("data")) {
                    return;
                }
                JSONArray newsArray = resp.getJSONArray("data");
                // A malformed element ends the loop through the catch below, and the items already
                // added are kept.
                for (int i = 0; i < newsArray.length(); i++) {
                    NewsItem newsItem = new NewsItem();
                    JSONObject object = newsArray.getJSONObject(i);
                    newsItem.readFromJson(object);

                    if (parseDetails)
                        newsItem.setExtraJson(object);
                    // All items of one response share the header's stime as their sync time.
                    newsItem.setSyncTime(header.getStime());
                    items.add(newsItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResponseHeader getHeader() {
        return header;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ONewsResponse]").append("\n");
        String lineSep = "\n";
        sb.append("* HEADER: " + header).append(lineSep);
        for (NewsItem item : items) {
            sb.append(item.toLogString(0)).append(lineSep);
        }
        return sb.toString();
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public void setItems(List<NewsItem> items) {
        this.items = items;
    }


    public void setKeepRaw(boolean keepRaw) {
        this.keepRaw = keepRaw;
    }


    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
