/*
 * Holds a live match news record: home and away sides with icon, name and score, plus status,
 * start and end time, subtitle, an object count, an extra parameter and a list of raw JSON
 * objects. Every read path ends in readFromJson, and database values and cursors supply the whole
 * record as a JSON string in the "info" column. The write methods leave their targets unchanged.
 */
package com.special.news.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveNewsInfo implements NewsRecord {

    boolean isLive = false; //是否为直播新闻
    String status = ""; //当前状态
    String homeIcon = "";
    String homeName = "";
    String homeScore = "";
    String awayIcon = "";
    String awayName = "";
    String awayScore = "";
    String startTime = "";
    String endTime = "";
    String subtitle = "";

    int objectCount = 0;
    String extraParam = "";

    /**
     * Stays null when the JSON has no "objects" array or an empty one, so readers must check for
     * null as well as for an empty list.
     */
    ArrayList<LiveObject> objects = null;


    /**
     * Wraps one element of the "objects" array as its JSON object, with no further parsing.
     */
    public class LiveObject {
        LiveObject(JSONObject json) {
            this.json = json;
        }

        JSONObject json;
    }

    @Override
    public void readFromJson(NewsItem newsItem, JSONObject json) {
        // The opt getters do not throw for missing keys: absent strings become "", the count
        // becomes 0 and isLive becomes false, so a partial object still fills every field.
        isLive = json.optBoolean("islive");

        status = json.optString("status");
        homeIcon = json.optString("icon1");
        homeName = json.optString("name1");
        homeScore = json.optString("score1");

        awayIcon = json.optString("icon2");
        awayName = json.optString("name2");
        awayScore = json.optString("score2");

        startTime = json.optString("starttime");
        endTime = json.optString("endtime");
        objectCount = json.optInt("objcount");
        subtitle = json.optString("subtitle");
        extraParam = json.optString("extraparam");
        JSONArray jsonArray = json.optJSONArray("objects");
        if (jsonArray != null && jsonArray.length() > 0) {
            objects = new ArrayList<LiveObject>(jsonArray.length());
            // An element that is not an object stops the loop. Elements added before it stay in
            // the list, and the error is only logged.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    objects.add(new LiveObject(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.e("news_loader", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void readFromValues(NewsItem newsItem, ContentValues values) {
        // Both this and readFromCursor expect the record serialized as a JSON string under "info".
        // Text that does not parse is logged and leaves the fields as they were.
        String infoStr = values.getAsString("info");

        try {
            readFromJson(newsItem, new JSONObject(infoStr));
        } catch (JSONException e) {
            Log.e("news_loader", Log.getStackTraceString(e));
        }
    }

    @Override
    public void writeToValues(NewsItem newsItem, ContentValues targetValue) {

    }

    @Override
    public void readFromCursor(NewsItem newsItem, Cursor cursor) {
        String infoStr = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        try {
            readFromJson(newsItem, new JSONObject(infoStr));
        } catch (JSONException e) {
            Log.e("news_loader", Log.getStackTraceString(e));
        }
    }

    @Override
    public void writeToJson(NewsItem newsItem, JSONObject json) {

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels are the JSON keys that readFromJson reads, not the field names; for example,
        // homeName is printed as name1.
        sb.append("islive").append(":").append(isLive).append("\n");
        sb.append("status").append(":").append(status).append("\n");
        sb.append("icon1").append(":").append(homeIcon).append("\n");
        sb.append("name1").append(":").append(homeName).append("\n");
        sb.append("score1").append(":").append(homeScore).append("\n");
        sb.append("icon2").append(":").append(awayIcon).append("\n");
        sb.append("name2").append(":").append(awayName).append("\n");
        sb.append("score2").append(":").append(awayScore).append("\n");
        sb.append("starttime").append(":").append(startTime).append("\n");
        sb.append("endtime").append(":").append(endTime).append("\n");
        sb.append("objcount").append(":").append(objectCount).append("\n");
        sb.append("extraparam").append(" :").append(extraParam).append("\n");
        sb.append("subtitle").append(":").append(subtitle);
        return sb.toString();
    }
}
