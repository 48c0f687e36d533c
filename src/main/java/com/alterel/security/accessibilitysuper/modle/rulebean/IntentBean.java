/*
 * Holds one settings-page target read from a rule's "intent" JSON object and turns it into an
 * Intent for the calling app. fromJson copies the fields and string extras once. toIntent then
 * puts this app's package wherever the rule uses the "package:" data or the "$pkg" extra
 * placeholder, so one rule serves any host app. The fields are only set while parsing.
 */
package com.alterel.security.accessibilitysuper.modle.rulebean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a permission's settings page is: an action, or a package and activity, with data
 * ("package:" followed by nothing stands for this app) and string extras ("$pkg" stands for
 * this app's package).
 */
public class IntentBean {
    private String action;
    private String packageName;
    private String activity;
    private String data;
    /**
     * LinkedHashMap keeps the extras in the JSON's key order, so they are put into the intent in
     * that order.
     */
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivity() {
        return activity;
    }

    public String getData() {
        return data;
    }

    public static IntentBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        IntentBean bean = new IntentBean();
        // A null fallback leaves absent keys null, and toIntent treats null the same as an empty
        // string through TextUtils.isEmpty.
        bean.action = json.optString("action", null);
        bean.packageName = json.optString("package", null);
        bean.activity = json.optString("activity", null);
        bean.data = json.optString("data", null);
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every extra value is read as a string, so a JSON number 5 becomes the extra "5".
                bean.extras.put(key, extras.optString(key));
            }
        }
        return bean;
    }

    /** the intent that opens the page for this app (new task when context is no activity) */
    public Intent toIntent(Context context) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // A component needs both names; with only a package, the intent is just limited to that
        // package and the system picks the matching activity.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activity)) {
            intent.setClassName(packageName, activity);
        } else if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (!TextUtils.isEmpty(data)) {
            // Only the exact string "package:" is filled in; "package:com.other" is kept as
            // written.
            String uri = data.equals("package:") ? "package:" + context.getPackageName() : data;
            intent.setData(Uri.parse(uri));
        }
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            String value = "$pkg".equals(extra.getValue()) ? context.getPackageName() : extra.getValue();
            intent.putExtra(extra.getKey(), value);
        }
        // Starting an activity from a non-activity context without NEW_TASK throws, so the flag is
        // added there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
