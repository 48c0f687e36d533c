/*
 * Pulls query clauses and the scenario table name out of content URIs. parseQueryParams collects
 * group, having, order, limit and count into a map, and the getters read that map back. getLimit
 * and getCount also require the value to parse as an integer.
 */
package com.special.news.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.special.news.model.ONewsScenario;

import java.util.HashMap;
import java.util.Map;

public class NewsUriParser {
    /**
     * Each of the five keys is always present. Its value is null when the parameter is missing,
     * empty or the word null in any letter case, so "?order=NULL" yields null.
     */
    public static Map<String, String> parseQueryParams(Uri uri) {
        Map<String, String> params = new HashMap<>();
        String group = uri.getQueryParameter("group");
        if (!TextUtils.isEmpty(group) && !"null".equalsIgnoreCase(group)) {
            params.put("group", group);
        } else {
            params.put("group", null);
        }
        String having = uri.getQueryParameter("having");
        if (!TextUtils.isEmpty(having) && !"null".equalsIgnoreCase(having)) {
            params.put("having", having);
        } else {
            params.put("having", null);
        }
        String order = uri.getQueryParameter("order");
        if (!TextUtils.isEmpty(order) && !"null".equalsIgnoreCase(order)) {
            params.put("order", order);
        } else {
            params.put("order", null);
        }
        String limit = uri.getQueryParameter("limit");
        if (!TextUtils.isEmpty(limit) && !"null".equalsIgnoreCase(limit)) {
            params.put("limit", limit);
        } else {
            params.put("limit", null);
        }
        String count = uri.getQueryParameter("count");
        if (!TextUtils.isEmpty(count) && !"null".equalsIgnoreCase(count)) {
            params.put("count", count);
        } else {
            params.put("count", null);
        }
        return params;
    }

    /**
     * The table parameter is handed to ONewsScenario.parse; without it, a default scenario created
     * from (byte) -1 is returned.
     */
    public static ONewsScenario scenarioFromUri(Uri uri) {
        String tableName = uri.getQueryParameter("table");
        if (!TextUtils.isEmpty(tableName)) {
            return ONewsScenario.parse(tableName);
        }
        return ONewsScenario.createDefault((byte) -1);
    }

    /**
     * Same logic as scenarioFromUri.
     */
    public static ONewsScenario scenarioFromUriTable(Uri uri) {
        String tableName = uri.getQueryParameter("table");
        if (!TextUtils.isEmpty(tableName)) {
            return ONewsScenario.parse(tableName);
        }
        return ONewsScenario.createDefault((byte) -1);
    }

    /**
     * A null map gives an empty string, but a key stored with a null value still returns null.
     */
    public static String getGroup(Map<String, String> queryParams) {
        return queryParams != null ? queryParams.get("group") : "";
    }

    public static String getHaving(Map<String, String> queryParams) {
        return queryParams != null ? queryParams.get("having") : "";
    }

    public static String getOrder(Map<String, String> queryParams) {
        return queryParams != null ? queryParams.get("order") : "";
    }

    /**
     * Requires a non-null map. Returns the value re-printed as an int, so "07" becomes "7"; a
     * missing, empty or non-numeric value such as "abc" gives an empty string.
     */
    public static String getLimit(Map<String, String> queryParams) {
        String limit = queryParams.get("limit");
        if (TextUtils.isEmpty(limit)) {
            return "";
        }
        try {
            int count = Integer.parseInt(limit);
            return String.valueOf(count);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Applies the same rule to the count key.
     */
    public static String getCount(Map<String, String> queryParams) {
        String limit = queryParams.get("count");
        if (TextUtils.isEmpty(limit)) {
            return "";
        }
        try {
            int count = Integer.parseInt(limit);
            return String.valueOf(count);
        } catch (Exception e) {
            return "";
        }
    }
}
