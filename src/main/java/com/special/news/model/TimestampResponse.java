/*
 * Parses a response whose header comes first. When ret is 0, the "data" value is kept as text and,
 * if it is an object, read for a "t" timestamp. Any failure, including a non-numeric "t", is
 * printed and leaves the fields already set.
 */
package com.special.news.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class TimestampResponse implements ResponseParser {
    private Long timestamp;
    private String data;
    private ResponseHeader header = new ResponseHeader();

    @Override
    public void parse(String rawResponse) {
        if (TextUtils.isEmpty(rawResponse)) {
            return;
        }

        try {
            JSONObject resp = new JSONObject(rawResponse);
            header.parseJson(resp);
            if (header.isSuccess()) {
                data = resp.optString("data");
                // optString returns the data text even when the value is an object, while
                // optJSONObject returns null unless it is one.
                JSONObject dataObject = resp.optJSONObject("data");
                if (dataObject != null) {
                    String t = dataObject.optString("t");
                    if (!TextUtils.isEmpty(t)) {
                        timestamp = Long.valueOf(t);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getData() {
        return data;
    }
}
