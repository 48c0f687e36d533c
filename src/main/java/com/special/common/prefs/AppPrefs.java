package com.special.common.prefs;

import android.os.SystemClock;

import com.special.utils.LazyValue;

/**
 * Typed accessors over the shared MMKV store. Each key string below is what gets persisted, so
 * renaming one makes the getter fall back to its default and lose the stored value.
 */
public class AppPrefs extends MmkvPrefsBase {
    private static final LazyValue<AppPrefs> instanceFactory = new LazyValue<AppPrefs>() {
        @Override
        protected AppPrefs create() {
            return createAppPrefs();
        }

        protected AppPrefs createAppPrefs() {
            return new AppPrefs();
        }
    };

    public static AppPrefs getInstance() {
        return instanceFactory.get();
    }

    private final String firstLaunchKey = "first_launch";
    private final String versionUpgradeKey = "version_upgrade";

    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private AppPrefs() {
    }

    public void setUserHasAllowEula(boolean hasAllow) {
        putBoolean3("user_has_allow_eula", hasAllow);
    }

    public boolean isUserHasAllowEula() {
        // False until setUserHasAllowEula(true) has been stored.
        return getBoolean3("user_has_allow_eula", false);
    }

    public void setAppVerCodeCurrent(int verCode) {
        putInt4("AppVerCode_current", verCode);
    }

    public int getAppVerCodeCurrent() {
        return getInt3("AppVerCode_current", 0);
    }

    public void setAppVerCodePrevious(int verCode) {
        putInt4("AppVerCode_previous", verCode);
    }

    public int getAppVerCodePrevious() {
        return getInt3("AppVerCode_previous", 0);
    }

    public void setAppVersionCode(int versionCode) {
        putInt4("AppVersionCode", versionCode);
    }

    public int getAppVersionCode() {
        return getInt3("AppVersionCode", 0);
    }

    public String getFirstInstallVersionAndStartTime() {
        // Null when never set.
        return getString3("first_install_version_and_start_time", null);
    }

    public void setFirstInstallVersionAndStartTime(String info) {
        putString3("first_install_version_and_start_time", info);
    }

    public void setAssetsCfgFlag(int assetsCfgFlag) {
        putInt4("assets_cfg_flag", assetsCfgFlag);
    }

    public int getAssetsCfgFlag() {
        return getInt3("assets_cfg_flag", 0);
    }

    public void setAssetsCfgFlagOemDistributeControl(long assetsCfgFlagOEMDistributeControl) {
        putLong3("assets_cfg_flag_oem_distribute_control", assetsCfgFlagOEMDistributeControl);
    }

    public long getAssetsCfgFlagOemDistributeControl() {
        return getLong2("assets_cfg_flag_oem_distribute_control", 0);
    }

    public boolean isOemCloudSwitchAlreadyOpen() {
        return getBoolean3("oem_cloud_switch_already_open", false);
    }

    public void setOemCloudSwitchAlreadyOpen(boolean oemCloudSwitchAlreadyOpen) {
        putBoolean3("oem_cloud_switch_already_open", oemCloudSwitchAlreadyOpen);
    }

    public void setFirstLaunch(boolean isFirst) {
        putBoolean3(firstLaunchKey, isFirst);
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is stored.
        return getBoolean3(firstLaunchKey, true);
    }

    public void setVersionUpgrade(boolean isFirst) {
        putBoolean3(versionUpgradeKey, isFirst);
    }

    public boolean isVersionUpgrade() {
        // Also defaults to true when the key was never written.
        return getBoolean3(versionUpgradeKey, true);
    }

    public boolean isAllowedReportInfo() {
        // Reporting is allowed by default when the key was never written.
        return getBoolean3("isAllowedReportInfo", true);
    }

    public void setAllowedReportInfo(boolean isAllowedReportInfo) {
        putBoolean3("isAllowedReportInfo", isAllowedReportInfo);
    }

    public int getOnePxActivityTaskId() {
        return getInt3("one_px_activity_task_id", 0);
    }

    public void setOnePxActivityTaskId(int onePxActivityTaskId) {
        putInt4("one_px_activity_task_id", onePxActivityTaskId);
    }

    public boolean isAlterelWorkprocessIsForeground() {
        return getBoolean3("alterel_workprocess_is_foreground", false);
    }

    public void setAlterelWorkprocessIsForeground(boolean alterel_workprocess_is_foreground) {
        putBoolean3("alterel_workprocess_is_foreground", alterel_workprocess_is_foreground);
    }

    public void setAlterelIsForeground(boolean isForeground) {
        putBoolean3("alterel_is_foreground", isForeground);
    }

    public boolean isAlterelIsForeground() {
        return getBoolean3("alterel_is_foreground", false);
    }

    public void setAppFirstInstallTime(long timeMillis) {
        putLong3("app_first_install_time", timeMillis);
    }

    public long getAppFirstInstallTime() {
        return getLong2("app_first_install_time", 0);
    }

    public boolean isAppInstallReport() {
        return getBoolean3("app_install_report", false);
    }

    public void setAppInstallReport(boolean appInstallReport) {
        putBoolean3("app_install_report", appInstallReport);
    }

    /**
     * tempant is stored under cpu_temperature_temp and tempBase under cpu_temperature_temp_base.
     * getRecentCpuTemperature returns them in the order {base, temp}.
     */
    public void saveCpuTemperature(int tempBase, int tempant) {
        putInt4("cpu_temperature_temp", tempant);
        putInt4("cpu_temperature_temp_base", tempBase);
        if (tempant > 0) {//只有当前获取到有效温度才记录时间
            putLong3("cpu_temperature_temp_time", System.currentTimeMillis());
        } else {//否则把时间清0，读取时则永远也不返回有效值。
            putLong3("cpu_temperature_temp_time", 0);
        }
    }

    /**
     * Returns {base, temp}, or null when no positive reading has its timestamp stored or that
     * reading is 30 minutes old or more.
     */
    public int[] getRecentCpuTemperature() {
        // 缓存的温度只在记录后30分钟内有效
        long time = getLong2("cpu_temperature_temp_time", 0);
        // Example: a reading saved at time t still comes back at t + 1,799,999 ms and gives null
        // from t + 1,800,000 ms.
        if (time <= 0 ||
                (System.currentTimeMillis() - time) >= 30 * 60 * 1000L) {
            return null;
        }

        // Both values were written together in saveCpuTemperature, so they belong to the same
        // reading as the timestamp.
        int base = getInt3("cpu_temperature_temp_base", 0);
        int temp = getInt3("cpu_temperature_temp", 0);

        return new int[]{base, temp};
    }

    public void setKeyTemptureRedTime(long keyRedTempture) {
        putLong3("key_tempture_red_time", keyRedTempture);
    }

    public long getKeyTemptureRedTime() {
        return getLong2("key_tempture_red_time", 0);
    }

    public void setCpuNormalLastAllCleanedTime(long timeMillis) {
        putLong3("cpu_normal_last_all_cleaned_time", timeMillis);
    }

    public long getCpuNormalLastAllCleanedTime() {
        return getLong2("cpu_normal_last_all_cleaned_time", 0);
    }

    public void setCpuNormalLastCleanTemp(int temp) {
        putInt4("cpu_normal_last_clean_temp", temp);
    }

    public int getCpuNormalLastCleanTemp() {
        return getInt3("cpu_normal_last_clean_temp", 0);
    }

    public int getSecurityUndealedRiskCount() {
        return getInt3("security_undealed_risk_count", 0);
    }

    public int getSecurityUndealedVirusCount() {
        return getInt3("security_undealed_virus_count", 0);
    }

    /**
     * Always stamps the current wall-clock time. No variant takes a caller-supplied value.
     */
    public void setResultPageForSecurityAndPrivacyLastTime() {
        putLong3("result_page_for_securityandprivacy_lasttime", System.currentTimeMillis());
    }

    public long getResultPageForSecurityAndPrivacyLastTime() {
        return getLong2("result_page_for_securityandprivacy_lasttime", 0);
    }

    public void setSecurityRedDotShowTime() {
        putLong3("security_red_dot_show_time", System.currentTimeMillis());
    }

    public void setCoolingFlagForNewMainHeader(boolean isCooled) {
        putBoolean3("cooling_flag_for_new_main_header", isCooled);
    }

    public boolean isCoolingFlagForNewMainHeader() {
        return getBoolean3("cooling_flag_for_new_main_header", false);
    }

    public void setCoolingTimeForNewMainHeader(long timeMillis) {
        putLong3("cooling_time_for_new_main_header", timeMillis);
    }

    public long getCoolingTimeForNewMainHeader() {
        return getLong2("cooling_time_for_new_main_header", 0);
    }

    public int getCurrentBatteryVoltage() {
        return getInt3("current_battery_voltage", 0);
    }

    public void setCurrentBatteryVoltage(int voltage) {
        putInt4("current_battery_voltage", voltage);
    }

    public int getCurrentBatteryPercentage() {
        return getInt3("current_battery_percentage", 0);
    }

    public void setCurrentBatteryPercentage(int percentage) {
        putInt4("current_battery_percentage", percentage);
    }

    public void setUiPid(int pid) {
        putInt4("ui_pid", (pid));
    }

    public int getUiPid() {
        // -1 when no UI pid has been stored.
        return getInt3("ui_pid", -1);
    }

    public void setJunkSizeForNewMainHeaderTime(long timeMillis) {
        putLong3("junk_size_for_new_main_header_time", timeMillis);
    }

    public void setJunkStdLastCleanTime(long timeMillis) {
        putLong3("junk_std_last_clean_time", timeMillis);
    }

    public long getJunkStdLastCleanTime() {
        return getLong2("junk_std_last_clean_time", 0);
    }

    public void markFeatureUseTime(int type) {
        // The key is "feature_use_time" followed by the decimal type; for example, type 3 writes
        // feature_use_time3.
        putLong3("feature_use_time" + type, System.currentTimeMillis());
    }

    public void setNewUserInstallTime() {
        // This stores elapsedRealtime, milliseconds since boot that restart at each reboot, rather
        // than the wall-clock millis used by the other timestamps here. Compare it only with
        // elapsedRealtime.
        putLong3("new_user_install_time", SystemClock.elapsedRealtime());
    }

    public long getNewUserInstallTime() {
        return getLong2("new_user_install_time", 0);
    }

    public void setWifiFlagForNewMainHeader(boolean isStopped) {
        putBoolean3("wifi_flag_for_new_main_header", isStopped);
    }

    public boolean isWifiFlagForNewMainHeader() {
        return getBoolean3("wifi_flag_for_new_main_header", false);
    }

    public void setWifiTimeForNewMainHeader(long timeMillis) {
        putLong3("wifi_time_for_new_main_header", timeMillis);
    }

    public long getWifiTimeForNewMainHeader() {
        return getLong2("wifi_time_for_new_main_header", 0);
    }

    public int getKeyWallpaperGuideTimes() {
        return getInt3("key_wallpaper_guide_times", 0);
    }

    public void setKeyWallpaperGuideTimes(int times) {
        putInt4("key_wallpaper_guide_times", times);
    }

    public void setKeyWallpaperGuideTime(long timeMillis) {
        putLong3("key_wallpaper_guide_time", timeMillis);
    }

    public String getLastLocationCityId() {
        /**
         * 上次记录的城市id
         */
        return getString3("last_location_city_id", "");
    }

    public String getJpushRegid() {
        return getString3("jpush_regid", "");
    }

    public void setJpushRegid(String JpushRegid) {
        putString3("jpush_regid", JpushRegid);
    }

    /**
     * 获取记录的已使用过的自动引导信息
     */
    public String getAutoGuideDialogUsedList() {
        return getString3("auto_guide_dialog_used_list", "");
    }

    /**
     * 设置记录的已使用过的自动引导信息
     */
    public void setAutoGuideDialogUsedList(String content) {
        putString3("auto_guide_dialog_used_list", content);
    }

    /**
     * 获取记录的自动引导弹窗数据
     */
    public String getAutoGuideDialogShowList(int id) {
        // Each id has its own key; for example, id 7 uses auto_guide_dialog_show_list7. This
        // returns null when unset, while getAutoGuideDialogUsedList returns an empty string.
        return getString3("auto_guide_dialog_show_list" + id, null);
    }

    /**
     * 设置记录的自动引导弹窗数据
     */
    public void setAutoGuideDialogShowList(int id, String content) {
        putString3("auto_guide_dialog_show_list" + id, content);
    }

    public String getAutoGuideDialogUsedListTag() {
        // Null when never set.
        return getString3("auto_guide_dialog_used_list_tag", null);
    }

    public void setAutoGuideDialogUsedListTag(String tag) {
        putString3("auto_guide_dialog_used_list_tag", tag);
    }

    /**
     * @return PreClean 当前清理的文件缓存
     */
    public long getPreCleanSize() {
        return getLong2("pre_clean_size", 0);
    }
}
