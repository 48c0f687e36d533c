/*
 * Persists two JSON strings in one preference file: an array of monitored accounts, and an object
 * mapping each account to its last answer. Every public method takes the class-wide lock, then
 * reads the whole string, changes it and writes it back, so all instances from getInstance share
 * one guard. Answers are written with toJson and read with fromJson, which reuses
 * PwnApi.parseBreaches, so a stored modifiedPwdTime comes back with its breach. Malformed stored
 * JSON is logged, and reads return whatever was parsed before the error.
 */
package com.special.accountdetect.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the monitored accounts (SearchModel) and the last answer for each account
 * (PwnParentModel, keyed by account), as JSON in the app's preferences.
 */
public class PwnCache {

    private static final String PREFS = "account_detect_cache";
    private static final String KEY_SEARCHES = "search_models";
    private static final String KEY_PWN = "pwn_map";

    /** Guards the read-change-write of the stored lists. */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    private PwnCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on each call; all of them share the preference file and the static
     * lock.
     */
    public static PwnCache getInstance(Context context) {
        return new PwnCache(context);
    }

    /**
     * The monitored accounts, oldest first; empty when none.
     */
    public List<SearchModel> loadSearchModels() {
        synchronized (LOCK) {
            // The order is the order in which accounts were first added, since renewing an account
            // replaces it in place.
            return readSearchModels();
        }
    }

    /**
     * Adds (add true) or removes the account from the monitored ones. Adding an account already
     * monitored only renews its time.
     */
    public void updateSearchModel(String account, boolean add) {
        synchronized (LOCK) {
            writeSearchModel(account, add);
        }
    }

    /** The last answer of each account. */
    public Map<String, PwnParentModel> loadPwnMap() {
        synchronized (LOCK) {
            return readPwnMap();
        }
    }

    /** Keeps the answer as its account's last one. */
    public void savePwnModel(PwnParentModel parent) {
        synchronized (LOCK) {
            writePwnModel(parent);
        }
    }

    private List<SearchModel> readSearchModels() {
        List<SearchModel> models = new ArrayList<>();
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(prefs.getString(KEY_SEARCHES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An entry without a key throws and ends the loop, keeping the entries read before
                // it; a missing time reads as 0.
                models.add(new SearchModel(item.getString("key"), item.optLong("time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    private void writeSearchModel(String account, boolean add) {
        List<SearchModel> models = readSearchModels();
        SearchModel model = new SearchModel(account, System.currentTimeMillis());
        // indexOf uses SearchModel.equals, which compares keys only, so the new model finds the
        // stored one for the same account even though its time differs.
        int index = models.indexOf(model);
        if (add) {
            if (index >= 0) {
                // Replacing in place keeps the account's position and renews its time.
                models.set(index, model);
            } else {
                models.add(model);
            }
        } else if (index >= 0) {
            models.remove(index);
        }
        JSONArray array = new JSONArray();
        try {
            for (SearchModel item : models) {
                array.put(new JSONObject().put("key", item.key).put("time", item.time));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_SEARCHES, array.toString()).apply();
    }

    private Map<String, PwnParentModel> readPwnMap() {
        Map<String, PwnParentModel> map = new HashMap<>();
        try {
            JSONObject all = new JSONObject(prefs.getString(KEY_PWN, "{}"));
            JSONArray accounts = all.names();
            // names() is null for an empty object, and this guard turns that into an empty map.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                String account = accounts.getString(i);
                map.put(account, fromJson(all.getJSONObject(account)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    private void writePwnModel(PwnParentModel parent) {
        // An answer without an account would have no key, so nothing is stored for it.
        if (parent == null || parent.account == null) {
            return;
        }
        try {
            // Only this account's entry is replaced; the others are written back as read. If the
            // stored string does not parse, nothing is written.
            JSONObject all = new JSONObject(prefs.getString(KEY_PWN, "{}"));
            all.put(parent.account, toJson(parent));
            prefs.edit().putString(KEY_PWN, all.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject toJson(PwnParentModel parent) throws JSONException {
        JSONArray breaches = new JSONArray();
        for (PwnModel model : parent.pwnModels) {
            // JSONObject.put drops a null field, and parseBreaches' optString then reads it back
            // as an empty string.
            breaches.put(new JSONObject()
                    .put("name", model.getName())
                    .put("domain", model.getDomain())
                    .put("title", model.getTitle())
                    .put("breachDate", model.getBreachDate())
                    .put("data", model.getData())
                    .put("logPath", model.getLogPath())
                    .put("modifiedPwdTime", model.getModifiedPwdTime()));
        }
        return new JSONObject().put("account", parent.account).put("queryTime", parent.queryTime)
                .put("breaches", breaches);
    }

    private static PwnParentModel fromJson(JSONObject json) throws JSONException {
        PwnParentModel parent = new PwnParentModel(json.getString("account"), json.optLong("queryTime"));
        // optJSONArray gives null when breaches is absent, and parseBreaches treats that as no
        // breaches.
        parent.pwnModels.addAll(PwnApi.parseBreaches(json.optJSONArray("breaches")));
        return parent;
    }
}
