package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;

import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;

/**
 * Decides when the cloud config is due to be fetched again, and has it fetched by
 * WifiCloudCfgIntentService (off the main thread).
 */
public class DeepCloudConfig {
    public static final String ACTION_UPDATE_CLOUD_CFG = "com.alterel.service.ACTION_UPDATE_CLOUD_CFG";

    static final String KEY_LAST_UPDATE = "deep_cloud_config_last_update";
    static final String KEY_INTERVAL = "deep_cloud_config_interval";
    /**
     * Eight hours, unless the server names another interval.
     */
    static final long DEFAULT_INTERVAL_MS = 8 * 60 * 60 * 1000L;

    private static final DeepCloudConfig instance = new DeepCloudConfig();

    public static DeepCloudConfig getInstance() {
        return instance;
    }

    /**
     * True when updates are on and the last successful fetch is older than the interval (or never
     * happened).
     */
    public boolean shouldUpdate() {
        if (!CloudConfigState.isUpdateEnabled()) {
            return false;
        }
        long last = ConfigFacade.getCfgLong(KEY_LAST_UPDATE, 0);
        long interval = ConfigFacade.getCfgLong(KEY_INTERVAL, DEFAULT_INTERVAL_MS);
        long now = System.currentTimeMillis();
        return last <= 0 || now < last || now - last >= interval;
    }

    /**
     * Asks the update service to fetch the config now.
     */
    public void update() {
        Context context = CloudConfigState.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WifiCloudCfgIntentService.class);
        intent.setAction(ACTION_UPDATE_CLOUD_CFG);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
