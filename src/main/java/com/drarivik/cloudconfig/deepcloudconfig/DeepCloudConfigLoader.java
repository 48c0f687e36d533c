/*
 * Applies the cached server response to the shared MMKV store. loadConfig reads the cached JSON
 * file and deletes every key recorded by the previous apply. It then turns each entry of the data
 * array into a ConfigInfo through parse, saves it, and records the newly written keys so the next
 * apply can remove them. That recorded key list is the only link between successive applies, and
 * DeepCloudConfigManager writes the cache file before calling loadConfig.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.cloudconfig.model.ConfigInfo;
import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.util.CloudConfigUtils;
import com.drarivik.cloudconfig.util.JsonFileReader;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the last fetched config (kept in a file) to the store CloudConfig reads: the keys of the
 * previous config are removed, then each record is saved by its priority.
 */
public class DeepCloudConfigLoader {
    /**
     * Preference key holding a JSON array of the store keys written by the last apply.
     * readStoredKeys reads it and the end of loadConfig rewrites it.
     */
    static final String KEY_STORED_KEYS = "deep_cloud_config_keys";
    private static final String CACHE_DIR = "deepcloudconfig";
    private static final String CACHE_FILE = "config.json";

    private static final DeepCloudConfigLoader instance = new DeepCloudConfigLoader();

    private boolean mainProcess;
    private boolean serviceProcess;

    public static DeepCloudConfigLoader getInstance() {
        return instance;
    }

    /**
     * Records which process this is; only the service process fetches and applies config, the
     * others read what it stored.
     */
    public void init(boolean mainProcess, boolean serviceProcess) {
        this.mainProcess = mainProcess;
        this.serviceProcess = serviceProcess;
    }

    /**
     * DeepCloudConfigManager writes to this same path before calling loadConfig, so both sides
     * depend on it.
     */
    static File getCacheFile(Context context) {
        return new File(new File(context.getFilesDir(), CACHE_DIR), CACHE_FILE);
    }

    /**
     * Returns whether a config was applied (false when none was fetched yet or it cannot be read).
     */
    public static synchronized boolean loadConfig() {
        // The class lock keeps two applies in one process from interleaving their delete and save
        // steps.
        Context context = CloudConfigState.getContext();
        if (context == null) {
            return false;
        }
        JSONObject response = JsonFileReader.readJsonFile(getCacheFile(context));
        if (response == null) {
            return false;
        }
        // A response without a data array counts as nothing to apply, and the previously stored
        // keys stay in place.
        JSONArray items = response.optJSONArray("data");
        if (items == null) {
            return false;
        }
        MMKV store = CloudConfig.getStore();
        if (store == null) {
            return false;
        }
        // Old keys are dropped before any new ones are saved, so a section the new response no
        // longer carries stops being readable. A key that is written again below simply comes
        // back.
        CloudConfigUtils.deleteKeys(store, readStoredKeys());

        List<String> written = new ArrayList<String>();
        // An entry that parse rejects is skipped without failing the whole apply.
        for (int i = 0; i < items.length(); i++) {
            ConfigInfo info = parse(items.optJSONObject(i));
            if (info == null) {
                continue;
            }
            // A data value whose text is a JSON object goes to saveConfigItems, and anything else
            // goes to saveConfigItem. Either way, the keys returned are collected so the next
            // apply can delete them.
            List<String> keys = CloudConfigUtils.isValidJsonObject(info.getData())
                    ? CloudConfigUtils.saveConfigItems(store, info)
                    : CloudConfigUtils.saveConfigItem(store, info);
            if (keys != null) {
                written.addAll(keys);
            }
        }
        // The stored list is replaced, not merged, so it names exactly the keys written in this
        // pass. For example, two sections yielding 3 and 2 keys record 5.
        ConfigFacade.putCfgString(KEY_STORED_KEYS, new JSONArray(written).toString());
        return true;
    }

    private static ConfigInfo parse(JSONObject item) {
        if (item == null) {
            return null;
        }
        // An entry needs a non-empty section, a non-null data value and a func_type of zero or
        // more, while priority falls back to the default. For example,
        // {"section":"ad","func_type":2,"data":{}} becomes a ConfigInfo with the default priority,
        // but a missing func_type reads as -1 and drops the entry.
        String section = item.optString("section", null);
        Object data = item.opt("data");
        if (TextUtils.isEmpty(section) || data == null || data == JSONObject.NULL) {
            return null;
        }
        int funcType = item.optInt("func_type", -1);
        if (funcType < 0) {
            return null;
        }
        int priority = item.optInt("priority", CloudConfigUtils.getDefaultPriority());
        // String.valueOf turns a JSON object or array into its JSON text and a number into its
        // digits, so data is kept as text.
        return new ConfigInfo(funcType, section, String.valueOf(data), priority);
    }

    private static List<String> readStoredKeys() {
        List<String> keys = new ArrayList<String>();
        String text = ConfigFacade.getCfgString(KEY_STORED_KEYS, null);
        if (TextUtils.isEmpty(text)) {
            return keys;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        } catch (Exception e) {
            // an unreadable list leaves the old keys in place
        }
        return keys;
    }
}
