package com.cm.content.onews.tag;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the server channel list (news/channels "data", stored as text by PrefsStore): a
 * JSON array of {"name": display name, "value": tertiary byte as decimal text}.
 */
public class NewsTag {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null for empty or unparsable text; entries that are not objects are skipped.
     */
    public static List<NewsTag> parseAll(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            List<NewsTag> tags = new ArrayList<NewsTag>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                NewsTag tag = new NewsTag();
                tag.name = object.optString("name");
                tag.value = object.optString("value");
                tags.add(tag);
            }
            return tags;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<NewsTag> parseTags(String body) {
        return parseAll(body);
    }
}
