package app.report.util;

import android.content.SharedPreferences;

/**
 * Where the report settings (such as the last service-active time) are kept: the infoc provider
 * when several processes report, else the prefs file <package>_infoc_config_pref. InfocManager.init
 * sets both.
 */
public class ConfigHelper {
    public static boolean useProvider;
    public static SharedPreferences sharedPrefs;
}
