/*
 * Gives one process-wide object with a typed getter and setter for each stored app setting. Each
 * method reads or writes a fixed key through the MmkvPrefsBase helpers, so every value lands in
 * the shared multi-process MMKV store. Getters return the given default while a key has never been
 * written. Most pairs are plain storage, but the CPU temperature pair adds a time stamp and a
 * 30-minute validity window, and a few keys are built by appending an int to a fixed prefix.
 */
package com.special.common.prefs;

import android.os.SystemClock;

import com.special.utils.LazyValue;

public class AppPrefs extends MmkvPrefsBase {
    /**
     * Builds the single instance through createAppPrefs, and getInstance returns whatever this
     * factory yields. Because the constructor is private, no other class can make a second
     * AppPrefs.
     */
    private static final LazyValue<AppPrefs> instanceFactory = new LazyValue<AppPrefs>() {
        @Override
        protected AppPrefs create() {
            return createAppPrefs();
        }

        // Called only from create(). It runs inside AppPrefs, which is why the private constructor
        // can be reached here.
        protected AppPrefs createAppPrefs() {
            return new AppPrefs();
        }
    };

    public static AppPrefs getInstance() {
        return instanceFactory.get();
    }

    /**
     * Unwritten keys read as true in isFirstLaunch and isVersionUpgrade, so a fresh install counts
     * as a first launch and as an upgrade until the matching setter stores false.
     */
    private final String firstLaunchKey = "first_launch";
    private final String versionUpgradeKey = "version_upgrade";

    private AppPrefs() {
    }

    public void setUserHasAllowEula(boolean hasAllow) {
        putBoolean("user_has_allow_eula", hasAllow);
    }

    public boolean isUserHasAllowEula() {
        return getBoolean("user_has_allow_eula", false);
    }

    public void setAppVerCodeCurrent(int verCode) {
        putInt("AppVerCode_current", verCode);
    }

    public int getAppVerCodeCurrent() {
        return getInt("AppVerCode_current", 0);
    }

    public void setAppVerCodePrevious(int verCode) {
        putInt("AppVerCode_previous", verCode);
    }

    public int getAppVerCodePrevious() {
        return getInt("AppVerCode_previous", 0);
    }

    public void setAppVersionCode(int versionCode) {
        putInt("AppVersionCode", versionCode);
    }

    public int getAppVersionCode() {
        return getInt("AppVersionCode", 0);
    }

    public String getFirstInstallVersionAndStartTime() {
        return getString("first_install_version_and_start_time", null);
    }

    public void setFirstInstallVersionAndStartTime(String info) {
        putString("first_install_version_and_start_time", info);
    }

    public void setAssetsCfgFlag(int assetsCfgFlag) {
        putInt("assets_cfg_flag", assetsCfgFlag);
    }

    public int getAssetsCfgFlag() {
        return getInt("assets_cfg_flag", 0);
    }

    public void setAssetsCfgFlagOemDistributeControl(long assetsCfgFlagOEMDistributeControl) {
        putLong("assets_cfg_flag_oem_distribute_control", assetsCfgFlagOEMDistributeControl);
    }

    public long getAssetsCfgFlagOemDistributeControl() {
        return getLong("assets_cfg_flag_oem_distribute_control", 0);
    }

    public boolean isOemCloudSwitchAlreadyOpen() {
        return getBoolean("oem_cloud_switch_already_open", false);
    }

    public void setOemCloudSwitchAlreadyOpen(boolean oemCloudSwitchAlreadyOpen) {
        putBoolean("oem_cloud_switch_already_open", oemCloudSwitchAlreadyOpen);
    }

    public void setFirstLaunch(boolean isFirst) {
        putBoolean(firstLaunchKey, isFirst);
    }

    public boolean isFirstLaunch() {
        return getBoolean(firstLaunchKey, true);
    }

    public void setVersionUpgrade(boolean isFirst) {
        putBoolean(versionUpgradeKey, isFirst);
    }

    public boolean isVersionUpgrade() {
        return getBoolean(versionUpgradeKey, true);
    }

    /**
     * Defaults to true, so reporting counts as allowed until false is stored.
     */
    public boolean isAllowedReportInfo() {
        return getBoolean("isAllowedReportInfo", true);
    }

    public void setAllowedReportInfo(boolean isAllowedReportInfo) {
        putBoolean("isAllowedReportInfo", isAllowedReportInfo);
    }

    public int getOnePxActivityTaskId() {
        return getInt("one_px_activity_task_id", 0);
    }

    public void setOnePxActivityTaskId(int onePxActivityTaskId) {
        putInt("one_px_activity_task_id", onePxActivityTaskId);
    }

    /**
     * Kept in the multi-process store, so a flag set in one process can be read in another. It
     * defaults to false.
     */
    public boolean isAlterelWorkprocessIsForeground() {
        return getBoolean("alterel_workprocess_is_foreground", false);
    }

    public void setAlterelWorkprocessIsForeground(boolean alterel_workprocess_is_foreground) {
        putBoolean("alterel_workprocess_is_foreground", alterel_workprocess_is_foreground);
    }

    public void setAlterelIsForeground(boolean isForeground) {
        putBoolean("alterel_is_foreground", isForeground);
    }

    public boolean isAlterelIsForeground() {
        return getBoolean("alterel_is_foreground", false);
    }

    public void setAppFirstInstallTime(long timeMillis) {
        putLong("app_first_install_time", timeMillis);
    }

    public long getAppFirstInstallTime() {
        return getLong("app_first_install_time", 0);
    }

    public boolean isAppInstallReport() {
        return getBoolean("app_install_report", false);
    }

    public void setAppInstallReport(boolean appInstallReport) {
        putBoolean("app_install_report", appInstallReport);
    }

    /**
     * Writes all three keys on each call, so a new reading always replaces both the temperature
     * and the base value. Example: saveCpuTemperature(40, 45) stores temp 45, base 40 and the
     * current System.currentTimeMillis().
     */
    public void saveCpuTemperature(int tempBase, int tempant) {
        putInt("cpu_temperature_temp", tempant);
        putInt("cpu_temperature_temp_base", tempBase);
        if (tempant > 0) {//只有当前获取到有效温度才记录时间
            putLong("cpu_temperature_temp_time", System.currentTimeMillis());
        } else {//否则把时间清0，读取时则永远也不返回有效值。
            putLong("cpu_temperature_temp_time", 0);
        }
    }

    /**
     * Returns {base, temp} in that order, or null when the stored time is 0 or the stamp is 30
     * minutes old or older. Example: saved at time T, a read at T + 29 minutes returns the array
     * and a read at T + 30 minutes returns null. A stamp later than now gives a negative
     * difference and still counts as valid.
     */
    public int[] getRecentCpuTemperature() {
        // 缓存的温度只在记录后30分钟内有效
        long time = getLong("cpu_temperature_temp_time", 0);
        if (time <= 0 ||
                (System.currentTimeMillis() - time) >= 30 * 60 * 1000L) {
            return null;
        }

        int base = getInt("cpu_temperature_temp_base", 0);
        int temp = getInt("cpu_temperature_temp", 0);

        return new int[]{base, temp};
    }

    public void setKeyTemptureRedTime(long keyRedTempture) {
        putLong("key_tempture_red_time", keyRedTempture);
    }

    public long getKeyTemptureRedTime() {
        return getLong("key_tempture_red_time", 0);
    }

    public void setCpuNormalLastAllCleanedTime(long timeMillis) {
        putLong("cpu_normal_last_all_cleaned_time", timeMillis);
    }

    public long getCpuNormalLastAllCleanedTime() {
        return getLong("cpu_normal_last_all_cleaned_time", 0);
    }

    public void setCpuNormalLastCleanTemp(int temp) {
        putInt("cpu_normal_last_clean_temp", temp);
    }

    public int getCpuNormalLastCleanTemp() {
        return getInt("cpu_normal_last_clean_temp", 0);
    }

    public int getSecurityUndealedRiskCount() {
        return getInt("security_undealed_risk_count", 0);
    }

    public int getSecurityUndealedVirusCount() {
        return getInt("security_undealed_virus_count", 0);
    }

    /**
     * Stamps the current wall-clock millis itself rather than taking a value, unlike the time
     * setters that receive timeMillis.
     */
    public void setResultPageForSecurityAndPrivacyLastTime() {
        putLong("result_page_for_securityandprivacy_lasttime", System.currentTimeMillis());
    }

    public long getResultPageForSecurityAndPrivacyLastTime() {
        return getLong("result_page_for_securityandprivacy_lasttime", 0);
    }

    public void setSecurityRedDotShowTime() {
        putLong("security_red_dot_show_time", System.currentTimeMillis());
    }

    public void setCoolingFlagForNewMainHeader(boolean isCooled) {
        putBoolean("cooling_flag_for_new_main_header", isCooled);
    }

    public boolean isCoolingFlagForNewMainHeader() {
        return getBoolean("cooling_flag_for_new_main_header", false);
    }

    public void setCoolingTimeForNewMainHeader(long timeMillis) {
        putLong("cooling_time_for_new_main_header", timeMillis);
    }

    public long getCoolingTimeForNewMainHeader() {
        return getLong("cooling_time_for_new_main_header", 0);
    }

    public int getCurrentBatteryVoltage() {
        return getInt("current_battery_voltage", 0);
    }

    public void setCurrentBatteryVoltage(int voltage) {
        putInt("current_battery_voltage", voltage);
    }

    public int getCurrentBatteryPercentage() {
        return getInt("current_battery_percentage", 0);
    }

    public void setCurrentBatteryPercentage(int percentage) {
        putInt("current_battery_percentage", percentage);
    }

    public void setUiPid(int pid) {
        putInt("ui_pid", (pid));
    }

    /**
     * Defaults to -1, a value no real process id takes, so callers can tell a pid that was never
     * stored from a stored one.
     */
    public int getUiPid() {
        return getInt("ui_pid", -1);
    }

    public void setJunkSizeForNewMainHeaderTime(long timeMillis) {
        putLong("junk_size_for_new_main_header_time", timeMillis);
    }

    public void setJunkStdLastCleanTime(long timeMillis) {
        putLong("junk_std_last_clean_time", timeMillis);
    }

    public long getJunkStdLastCleanTime() {
        return getLong("junk_std_last_clean_time", 0);
    }

    /**
     * Keeps one time stamp per type by appending the int to the key, so type 3 writes
     * "feature_use_time3".
     */
    public void markFeatureUseTime(int type) {
        putLong("feature_use_time" + type, System.currentTimeMillis());
    }

    /**
     * Stores SystemClock.elapsedRealtime(), which counts milliseconds since boot rather than
     * wall-clock time. The value therefore restarts after a reboot and cannot be compared with the
     * System.currentTimeMillis() stamps stored elsewhere in this class.
     */
    public void setNewUserInstallTime() {
        putLong("new_user_install_time", SystemClock.elapsedRealtime());
    }

    public long getNewUserInstallTime() {
        return getLong("new_user_install_time", 0);
    }

    public void setWifiFlagForNewMainHeader(boolean isStopped) {
        putBoolean("wifi_flag_for_new_main_header", isStopped);
    }

    public boolean isWifiFlagForNewMainHeader() {
        return getBoolean("wifi_flag_for_new_main_header", false);
    }

    public void setWifiTimeForNewMainHeader(long timeMillis) {
        putLong("wifi_time_for_new_main_header", timeMillis);
    }

    public long getWifiTimeForNewMainHeader() {
        return getLong("wifi_time_for_new_main_header", 0);
    }

    public int getKeyWallpaperGuideTimes() {
        return getInt("key_wallpaper_guide_times", 0);
    }

    public void setKeyWallpaperGuideTimes(int times) {
        putInt("key_wallpaper_guide_times", times);
    }

    public void setKeyWallpaperGuideTime(long timeMillis) {
        putLong("key_wallpaper_guide_time", timeMillis);
    }

    /**
     * Returns an empty string rather than null when nothing has been stored.
     */
    public String getLastLocationCityId() {
        /**
         * 上次记录的城市id
         */
        return getString("last_location_city_id", "");
    }

    public String getJpushRegid() {
        return getString("jpush_regid", "");
    }

    public void setJpushRegid(String JpushRegid) {
        putString("jpush_regid", JpushRegid);
    }

    /**
     * 获取记录的已使用过的自动引导信息
     */
    public String getAutoGuideDialogUsedList() {
        return getString("auto_guide_dialog_used_list", "");
    }

    /**
     * 设置记录的已使用过的自动引导信息
     */
    public void setAutoGuideDialogUsedList(String content) {
        putString("auto_guide_dialog_used_list", content);
    }

    /**
     * 获取记录的自动引导弹窗数据
     */
    public String getAutoGuideDialogShowList(int id) {
        // Each id gets its own key, so id 5 reads "auto_guide_dialog_show_list5". It returns null
        // when that id has nothing stored, whereas getAutoGuideDialogUsedList defaults to an empty
        // string.
        return getString("auto_guide_dialog_show_list" + id, null);
    }

    /**
     * 设置记录的自动引导弹窗数据
     */
    public void setAutoGuideDialogShowList(int id, String content) {
        putString("auto_guide_dialog_show_list" + id, content);
    }

    public String getAutoGuideDialogUsedListTag() {
        return getString("auto_guide_dialog_used_list_tag", null);
    }

    public void setAutoGuideDialogUsedListTag(String tag) {
        putString("auto_guide_dialog_used_list_tag", tag);
    }

    /**
     * @return PreClean 当前清理的文件缓存
     */
    public long getPreCleanSize() {
        return getLong("pre_clean_size", 0);
    }
}
