/*
 * Reads Wi-Fi tuning values from CloudConfig, all under group 9 and either the
 * cloud_recommend_config or the wifi section, each getter passing its own fallback value.
 */
package com.special.wifi.config;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.common.break_animation.ActivityLauncher;

/**
 * wifi 云控配置访问。
 */
public class WifiCloudConfig {

    public static int getRiskyWifiThreshold() {
        return CloudConfig.getIntValue(9, "cloud_recommend_config", "risky_wifi_config_threshold", 3);
    }

    public static boolean isWifiOptimizeEnabled() {
        // The switch is a probability, not a boolean: the cloud integer, default 100, goes to
        // checkProbability, which makes the decision.
        int prob = CloudConfig.getIntValue(9, "cloud_recommend_config", "wifi_optimize_switch_probability", 100);
        return ActivityLauncher.checkProbability(prob, true);
    }

    public static boolean isRealTimeProtectionEnabled() {
        return CloudConfig.getBooleanValue(9, "wifi", "wifi_real_time_protection", true);
    }

    public static int getSignalLatencyThreshold() {
        return CloudConfig.getIntValue(9, "wifi", "wifi_signal_latency_threshold", 200);
    }

    public static int getSignalPackageLostThreshold() {
        return CloudConfig.getIntValue(9, "wifi", "wifi_signal_package_lost_threshold", 0);
    }

    public static int getWifiRssiThreshold() {
        // The RSSI defaults are negative because Android reports RSSI in dBm.
        return CloudConfig.getIntValue(9, "wifi", "wifi_signal_wifi_rssi_threshold", -76);
    }

    public static int getMobileRssiThreshold() {
        return CloudConfig.getIntValue(9, "wifi", "wifi_signal_mobile_rssi_threshold", -110);
    }
}
