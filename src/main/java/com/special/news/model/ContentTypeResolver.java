/*
 * Picks the NewsRecord subclasses for a news row by inspecting its info string, whether the row
 * arrives as JSON, ContentValues or a Cursor. Each of the three entry points returns an empty list
 * or one holding only LiveNewsInfo.class.
 */
package com.special.news.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentTypeResolver {

    final static SparseArray<Class<? extends NewsRecord>> typeClasses = new SparseArray<Class<? extends NewsRecord>>();

    // info 필드의 JSON에 islive, status, objcount 키 중 하나 이상이 있으면 LiveNewsInfo 로 판단한다.

    static ArrayList<Class<? extends NewsRecord>> resolveFromJson(JSONObject json) {
        // A missing info key makes optString return an empty string, which counts as not live.
        ArrayList<Class<? extends NewsRecord>> result = new ArrayList<>();
        String infoStr = json.optString("info");
        if (isLiveInfo(infoStr))
            result.add(LiveNewsInfo.class);

        return result;
    }

    public static ArrayList<Class<? extends NewsRecord>> resolveFromValues(ContentValues values) {
        ArrayList<Class<? extends NewsRecord>> result = new ArrayList<>();
        // getAsString gives null for a missing key, and isLiveInfo treats null as not live.
        String infoStr = values.getAsString("info");
        if (isLiveInfo(infoStr))
            result.add(LiveNewsInfo.class);

        return result;
    }

    public static ArrayList<Class<? extends NewsRecord>> resolveFromCursor(Cursor cursor) {
        ArrayList<Class<? extends NewsRecord>> result = new ArrayList<>();
        // Throws IllegalArgumentException when the cursor has no info column. The cursor must
        // already sit on a row.
        String infoStr = cursor.getString(cursor.getColumnIndexOrThrow("info"));

        if (isLiveInfo(infoStr))
            result.add(LiveNewsInfo.class);

        return result;
    }

    static boolean isLiveInfo(String infoString) {
        boolean isLiveInfo = false;
        if (!TextUtils.isEmpty(infoString)) {
            JSONObject infoJson = null;
            try {
                // Malformed JSON leaves infoJson null, so that input reports not live and does not
                // throw. Non-string values also count: for {"islive":0}, optString returns "0",
                // which is not empty.
                infoJson = new JSONObject(infoString);
            } catch (JSONException e) {
            }
            if (infoJson != null
                    && (!TextUtils.isEmpty(infoJson.optString("islive"))
                    || !TextUtils.isEmpty(infoJson.optString("status"))
                    || !TextUtils.isEmpty(infoJson.optString("objcount")))) {
                isLiveInfo = true;
            }

        }
        return isLiveInfo;
    }


}
