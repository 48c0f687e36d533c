/*
 * Wraps one private SharedPreferences file, named after the package with an "_sdk_preferences"
 * suffix, behind a lazily created process-wide instance. The typed getters pass their defaults
 * straight through, and writes go through PrefsEditorUtil.applyEditor. The named helpers fix the
 * keys and defaults for the image toggle, the font size and the server scenario.
 */
package com.cm.content.onews.icon;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.content.newsplugin.network.PrefsEditorUtil;
import com.special.news.channel.AppEnvUtils;

public final class PrefsStore {
    private static PrefsStore instance = null;
    private String prefsName = null;
    private SharedPreferences prefs = null;

    /**
     * The file name comes from the given context's package name, while the file itself is opened
     * through AppEnvUtils' application context.
     */
    private PrefsStore(Context context) {
        prefsName = new String(context.getPackageName() + "_sdk_preferences");
        prefs = AppEnvUtils.getAppContext().getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the SharedPreferences opened in the constructor.
     */
    private SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Forwards the call to the SharedPreferences instance.
     */
    public int getInt(String key, int value) {
        return getPrefs().getInt(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return getPrefs().getBoolean(key, value);
    }

    public String getString(String key, String value) {
        return getPrefs().getString(key, value);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(key, value);
        PrefsEditorUtil.applyEditor(edit);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        PrefsEditorUtil.applyEditor(edit);
    }

    public boolean isShowImage() {
        return getBoolean("news_item_showimg", true);
    }

    public void setFontSize(int size) {
        putInt("news_select_font", size);
    }

    /**
     * Returns 2 until setFontSize has stored a value.
     */
    public int getFontSize() {
        return getInt("news_select_font", 2);
    }

    public void setServerScenario(String scenario) {
        putString("news_server_scenario", scenario);
    }

    /**
     * Returns an empty string when no scenario has been stored.
     */
    public String getServerScenario() {
        return getString("news_server_scenario", "");
    }
}
