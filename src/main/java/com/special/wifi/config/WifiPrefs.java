/*
 * Singleton store of Wi-Fi feature switches, counters and cached JSON text, persisted through the
 * MmkvPrefsBase get and put methods. One lazily created instance is shared through getInstance.
 * The named accessors go through the public get*Value and put*Value wrappers, which forward to
 * private read and write helpers over the base class; setWifiLocationPid is the exception and
 * calls putInt directly. JSON values such as the safe Wi-Fi list and the speed-test and boost-app
 * objects are stored as strings and reparsed on each read. Two static helpers link these prefs to
 * WifiCloudConfig's risky-Wi-Fi threshold and to resetting the optimize ignore count.
 */
package com.special.wifi.config;

import android.os.Build;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;
import com.special.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiPrefs extends MmkvPrefsBase {

    /**
     * Created on the first getInstance call, not when the class loads.
     */
    private static final LazyValue<WifiPrefs> holder = new LazyValue<WifiPrefs>() {
        @Override
        protected WifiPrefs create() {
            return new WifiPrefs();
        }
    };

    /**
     * Private so callers must use getInstance and share the single holder-made instance.
     */
    private WifiPrefs() {
    }

    public static WifiPrefs getInstance() {
        return holder.get();
    }

    /**
     * Each public *Value method forwards to one of these private typed helpers, which call the
     * base-class storage.
     */
    private int readInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    private void writeInt(String key, int value) {
        putInt(key, value);
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    private void writeBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    private String readString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    private void writeString(String key, String value) {
        putString(key, value);
    }

    private long readLong(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    private void writeLong(String key, long value) {
        putLong(key, value);
    }

    /**
     * These generic accessors let callers read or write any key, including keys with no named
     * method in this class.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return readBoolean(key, defaultValue);
    }

    public void putBooleanValue(String key, boolean value) {
        writeBoolean(key, value);
    }

    public String getStringValue(String key, String defaultValue) {
        return readString(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        writeString(key, value);
    }

    public int getIntValue(String key, int defaultValue) {
        return readInt(key, defaultValue);
    }

    public void putIntValue(String key, int value) {
        writeInt(key, value);
    }

    public long getLongValue(String key, long defaultValue) {
        return readLong(key, defaultValue);
    }

    public void putLongValue(String key, long value) {
        writeLong(key, value);
    }

    public void setBarCodeShouldCreateShortcut(boolean shouldCreate) {
        // The key text is what gets persisted, so changing its spelling would orphan values
        // already stored.
        putBooleanValue("bar_code_should_create_shorcut", shouldCreate);
    }

    public void setWifiBoostLeaveTime(long time) {
        putLongValue("wifi_boost_leave_time", time);
    }

    public long getWifiBoostLeaveTime() {
        return getLongValue("wifi_boost_leave_time", 0L);
    }

    public void setLastWifiBoostTime(long time) {
        putLongValue("last_wifi_boost_time", time);
    }

    public boolean isWifiSafeScanOn() {
        // The default is on unless both DEVICE and MODEL match the one listed pair. On that device
        // and model it defaults to off, and a stored value overrides the default either way.
        return getBooleanValue("wifi_safe_scan_switch", (!"GiONEE".equals(Build.DEVICE) || !"E6".equals(Build.MODEL)));
    }

    public void setWifiSafeScanSwitch(boolean isWifiSafeScanOn) {
        putBooleanValue("wifi_safe_scan_switch", isWifiSafeScanOn);
    }

    public boolean isWifiSafeSpeedTestOn() {
        return getBooleanValue("wifi_safe_speed_test_switch", true);
    }

    public void setWifiSafeSpeedTestSwitch(boolean isWifiSafeSpeedTestOn) {
        putBooleanValue("wifi_safe_speed_test_switch", isWifiSafeSpeedTestOn);
    }

    public void setWifiSpeedTestIgnoreCount(int count) {
        putIntValue("wifi_speed_test_ignore_count", count);
    }

    public boolean isWifiOptimizeSwitchOn() {
        return getBooleanValue("wifi_optimize_switch", true);
    }

    public void setWifiOptimizeSwitch(boolean isOn) {
        putBooleanValue("wifi_optimize_switch", isOn);
    }

    public void setWifiShortcutShouldCreate(boolean shouldCreate) {
        putBooleanValue("wifishortcut_should_create", shouldCreate);
    }

    public boolean isWifiShortcutShouldCreate() {
        return getBooleanValue("wifishortcut_should_create", false);
    }

    public int getRealTimeProtectionState() {
        // -1 means unset; isWifiRealTimeProtectionEnabled treats any other stored value, including
        // 0, as enabled.
        return getIntValue("wifi_real_time_protection_enable_state", -1);
    }

    public void setRealTimeProtectionState(int state) {
        putIntValue("wifi_real_time_protection_enable_state", state);
    }

    public void setRiskyWifiNotificationSkipCount(int count) {
        putIntValue("risky_wifi_config_notification_skip_count", count);
    }

    public int getMobileSignalStrengthDbm() {
        // Integer.MIN_VALUE marks that no signal strength has been stored.
        return getIntValue("mobile_signal_strength_dbm", Integer.MIN_VALUE);
    }

    public void setWifiOptimizeNotifyIgnoreCount(int count) {
        putIntValue("wifi_optimize_notify_ignore_count", count);
    }

    public int getWifiOptimizeNotifyIgnoreCount() {
        return getIntValue("wifi_optimize_notify_ignore_count", 0);
    }

    public void setWifiBoostPageCount(long count) {
        putLongValue("wifi_boost_page_count", count);
    }

    public long getWifiBoostPageCount() {
        return getLongValue("wifi_boost_page_count", 0L);
    }

    public void setWifiSafeScanIgnoreCount(int count) {
        putIntValue("wifi_safe_scan_ignore_count", count);
    }

    /**
     * Read, append and rewrite the whole array without checking for duplicates, so adding the same
     * entry twice stores it twice. If parsing or writing throws, the trace is printed and the
     * stored list stays as it was.
     */
    public void addSafeWifi(String str) {
        LogUtils.debug("WifiScanResult", "add safe wifi: " + str);
        try {
            JSONArray safeList = new JSONArray(getSafeWifiList());
            safeList.put(str);
            // str is reused for the serialized array: an empty list plus "a" becomes ["a"].
            str = safeList.toString();
            LogUtils.debug("WifiScanResult", "save safe wifi: " + str);
            putStringValue("wifi_scan_result_safe", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSafeWifiList() {
        // The "[]" default lets the first addSafeWifi parse succeed when nothing has been saved.
        return getStringValue("wifi_scan_result_safe", "[]");
    }

    public void setCanDoWifiBoost(boolean canDo) {
        putBooleanValue("can_do_wifi_boost", canDo);
    }

    public void setWifiSignalUnstable(boolean unstable) {
        putBooleanValue("wifiSignalUnstable", unstable);
    }

    public boolean isWifiSignalUnstable() {
        return getBooleanValue("wifiSignalUnstable", false);
    }

    public void setWifiPublicDoubt(boolean doubt) {
        putBooleanValue("wifiPublicDoubt", doubt);
    }

    public boolean isWifiPublicDoubt() {
        return getBooleanValue("wifiPublicDoubt", false);
    }

    public void markSpeedTestEntered() {
        putBooleanValue("speed_test_ever_entered", true);
    }

    public void incrementWifiScanAnimationTimes() {
        // This is a read-then-write increment: starting from the default 0, the first call stores
        // 1.
        putIntValue("wifi_scan_animation_times", getWifiScanAnimationTimes() + 1);
    }

    public int getWifiScanAnimationTimes() {
        return getIntValue("wifi_scan_animation_times", 0);
    }

    public void setMobileMaxSpeedTestValue(JSONObject value) {
        putStringValue("mobile_max_speed_test_value", value.toString());
    }

    public JSONObject getMobileMaxSpeedTestValue() {
        try {
            // With nothing stored, the empty-string default fails to parse. Callers therefore get
            // null both when the value is unset and when the stored text is corrupt.
            return new JSONObject(getStringValue("mobile_max_speed_test_value", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setWifiBoostApps(JSONObject apps) {
        // The whole object is serialized under this key. getWifiBoostApps reparses it and returns
        // null on empty or invalid text.
        putStringValue("wifi_boost_app_count", apps.toString());
    }

    public JSONObject getWifiBoostApps() {
        try {
            return new JSONObject(getStringValue("wifi_boost_app_count", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFirstSnapshot() {
        return getStringValue("first_snapshot", "");
    }

    public void setFirstSnapshot(String snapshot) {
        putStringValue("first_snapshot", snapshot);
    }

    /**
     * Static shortcut that clears the optimize ignore count on the shared instance.
     */
    public static void resetOptimizeNotifyIgnoreCount() {
        getInstance().setWifiOptimizeNotifyIgnoreCount(0);
    }

    public static boolean isRiskyWifiCount(int count) {
        // The threshold is fetched from cloud config on every call, with default 3. With that
        // default, a count of 3 is risky and 2 is not.
        int threshold = WifiCloudConfig.getRiskyWifiThreshold();
        LogUtils.debug("WifiConfigManager", "risky wifi size:" + count + ", threshold:" + threshold);
        return count >= threshold;
    }

    public boolean isWifiRealTimeProtectionEnabled() {
        return getRealTimeProtectionState() != -1;
    }

    public void setWifiLocationPid(int pid) {
        // Writes through the base putInt directly instead of the wrapper chain; the stored type is
        // still int.
        putInt("wifi_location_pid", pid);
    }
}
