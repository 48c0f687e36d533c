/*
 * Reads remote configuration to decide whether the TT ad SDK may be used and how long its ads stay
 * valid. isTtSdkAllowed checks a master switch and then a JSON list of blocked SDK versions.
 * getValidMinutes reads a minute count and clamps it.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.util;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.data.loader.TtLoader;
import com.cmcm.ad.interfaces.TypedSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtSdkGate {
    public static boolean isTtSdkAllowed() {
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (!settings.getBooleanSetting(1, "cm_cn_business_tt_sdk", "switch", true)) {
            return false;
        }
        String ttSdkVer = TtLoader.getSdkVersion();
        String ttSdkVers = AdSdkManager.getInstance().getConfigProvider().getStringSetting(1, "cm_cn_business_tt_sdk", "tt_sdk_ver", "");
        // An empty list setting means no version is blocked.
        if (TextUtils.isEmpty(ttSdkVers)) {
            return true;
        }
        JSONArray jaVersions;
        try {
            // The expected shape is an object with a version array of strings, each trimmed and
            // lower-cased so that matching ignores case and surrounding spaces.
            JSONObject jObject = new JSONObject(ttSdkVers);
            List<String> versions = new ArrayList<>();
            jaVersions = jObject.optJSONArray("version");
            if (jaVersions != null) {
                for (int i = 0; i < jaVersions.length(); i++) {
                    String version = jaVersions.optString(i);
                    if (!TextUtils.isEmpty(version)) {
                        versions.add(version.trim().toLowerCase());
                    }
                }
            }
            // The SDK is blocked only when its version is in the configured list.
            return TextUtils.isEmpty(ttSdkVer) || !versions.contains(ttSdkVer.trim().toLowerCase());
        } catch (JSONException e) {
            // Malformed JSON fails open, so the SDK stays allowed.
            return true;
        }
    }

    public static int getValidMinutes() {
        int minutes;
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings != null) {
            minutes = settings.getIntSetting(1, "tt_section", "tt_ad_valid_minute", 30);
        } else {
            minutes = 30;
        }
        // Values outside 0 to 30 fall back to 30: 45 or -5 give 30, while 10 stays 10.
        if (minutes < 0 || minutes > 30) {
            return 30;
        }
        return minutes;
    }
}
