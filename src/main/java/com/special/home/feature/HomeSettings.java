/*
 * Keeps home-screen state in a key-value store reached through the inherited
 * getInt/putInt/getBoolean/putBoolean calls, all on one shared instance. It tracks how often the
 * first home pop-up has shown, guide-shown flags, two saved pid values and an app-icon visibility
 * flag. Each getter supplies a default (0 or false) for keys that were never written.
 */
package com.special.home.feature;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

/**
 * 首页配置信息
 */
public class HomeSettings extends MmkvPrefsBase {

    private final String mainGuideShowKey = "new_main_guide_show";
    private final String mainGuideHeaderKey = "new_main_guide_header_show";
    private final String mainGuideItemKey = "new_main_guide_item_show";
    private final String mainGuidePermissionKey = "new_main_guide_permission_show";

    /**
     * The shared instance is produced through this LazyValue; create() delegates to
     * createInstance(), which is the one place the private constructor is called.
     */
    private static final LazyValue<HomeSettings> creator = new LazyValue<HomeSettings>() {
        @SuppressWarnings("unchecked")
        @Override
        protected HomeSettings create() {
            return createInstance();
        }

        protected HomeSettings createInstance() {
            return new HomeSettings();
        }
    };

    /**
     * Private so that instances come only from getInstance().
     */
    private HomeSettings() {
    }

    public static HomeSettings getInstance() {
        return creator.get();
    }

    /**
     *增加首次弹窗展示次数，默认0
     */
    public void incrementPopShowTimes() {
        // Reads the stored count, which is 0 when it was never written, and writes it back plus
        // one, so a stored 2 becomes 3.
        int times = getPopShowTimes();
        putInt("home_pop_first_has_show_times", ++times);
    }

    /**
     *设置首次弹窗展示次数
     */
    public void setPopShowTimes(int times) {
        // Overwrites the same key that incrementPopShowTimes advances, so passing 0 restarts the
        // count.
        putInt("home_pop_first_has_show_times", times);
    }

    /**
     *首次弹窗展示次数
     */
    public int getPopShowTimes() {
        return getInt("home_pop_first_has_show_times", 0);
    }


    public boolean isMainGuideShown() { return getBoolean(mainGuideShowKey, false); }
    public boolean isMainGuideHeaderShown() {
        return getBoolean(mainGuideHeaderKey, false);
    }

    public boolean isMainGuidePermissionShown() { return getBoolean(mainGuidePermissionKey, false);}

    /**
     * This is the only setter for a guide flag in this class.
     */
    public void setMainGuidePermissionShown(boolean shown) {
         putBoolean(mainGuidePermissionKey, shown);
    }


    /**
     * 记录wifi页面的pid
     */
    public void setWifiLocationPid(int pid) {
        putInt("wifi_location_pid",pid );
    }

    /**
     * 获取wifi页面记录的pid
     */
    public int getWifiLocationPid() {
        // Returns 0 when no pid has been recorded.
        return getInt("wifi_location_pid", 0);
    }


    /**
     * 记录首页的pid
     */
    public void setHomeLocationPid(int pid) {
        putInt("home_location_pid",pid );
    }

    /**
     * 获取首页记录的pid
     */
    public int getHomeLocationPid(){
        return getInt("home_location_pid", 0);
    }

    /**
     * 记录首页app icon是否不可见
     */
    public void setAppIconInvisible(boolean invisible){
        putBoolean("home_page_is_app_icon_invisible",invisible);
    }
    public boolean isAppIconInvisible(){
        return getBoolean("home_page_is_app_icon_invisible",false);
    }


}
