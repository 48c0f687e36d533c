package com.alterel.keniu.security.core;

import android.content.Context;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.utilext.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clean engine's rule data: the folders ads fill. It ships in the assets
 * (cleaner/rules.json) and an update may replace it with a newer copy in the files folder.
 */
public class CleanerEngine {
    public static final String ASSET_RULES = "cleaner/rules.json";
    public static final String UPDATED_RULES = "cleaner_rules.json";

    private static final CleanerEngine INSTANCE = new CleanerEngine();

    private String dataVersion = null;
    private List<AdDirRule> adDirRules = Collections.emptyList();

    /**
     * A folder (relative to a storage root) that ads fill, and what it is shown as.
     */
    public static class AdDirRule {
        public final String path;
        public final String name;

        AdDirRule(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    public static CleanerEngine getInstance() {
        return INSTANCE;
    }

    public synchronized String getDataVersion() {
        ensureLoaded();
        return dataVersion;
    }

    public synchronized List<AdDirRule> getAdDirRules() {
        ensureLoaded();
        return adDirRules;
    }

    /**
     * Drops what was read, so the next question reads the data again (after an update).
     */
    public synchronized void reload() {
        dataVersion = null;
    }

    private void ensureLoaded() {
        if (dataVersion != null) {
            return;
        }
        String text = readRules();
        dataVersion = "0";
        adDirRules = Collections.emptyList();
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            dataVersion = json.optString("version", "0");
            JSONArray dirs = json.optJSONArray("addirs");
            List<AdDirRule> rules = new ArrayList<AdDirRule>();
            for (int i = 0; dirs != null && i < dirs.length(); i++) {
                JSONObject dir = dirs.optJSONObject(i);
                if (dir != null && dir.optString("path", "").length() > 0) {
                    rules.add(new AdDirRule(dir.getString("path"), dir.optString("name", dir.getString("path"))));
                }
            }
            adDirRules = rules;
        } catch (Exception e) {
            // unreadable rules leave the engine without any
        }
    }

    private String readRules() {
        Context context = MoSecurityApplication.getAppContext();
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            File updated = new File(context.getFilesDir(), UPDATED_RULES);
            in = updated.isFile() ? new FileInputStream(updated) : context.getAssets().open(ASSET_RULES);
            return new String(IOUtils.readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }
}
