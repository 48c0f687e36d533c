/*
 * Identifies referring content as a type and id pair; toJson serialises it into the nested object
 * that the content events place under their refer key.
 */
package com.cm.content.onews.report.event;

import org.json.JSONObject;

import com.cm.content.onews.report.JsonBodyProvider;

/**
 * 内容引用
 *
 */
public class ContentRef implements JsonBodyProvider {

    private String type;
    private String id;

    private ContentRef(String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type).put("id", id);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * The only way to build a ContentRef, since the constructor is private; the type is always
     * "contentid".
     */
    public static ContentRef createContentRef(String contentId) {
        return new ContentRef("contentid", contentId);
    }
}
