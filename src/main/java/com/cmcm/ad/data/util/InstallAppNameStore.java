/*
 * Stores an app's label in a private preferences file under its package name; a call made before
 * the app context exists, or with no package name, stores nothing.
 */
package com.cmcm.ad.data.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.special.base.application.BaseApplication;

/**
 * Remembers the label of each newly installed app, keyed by its package name.
 */
public class InstallAppNameStore {
    private static final String PREFS = "ad_install_app_names";

    public static void saveAppName(String packageName, String appName) {
        Context context = BaseApplication.getAppContext();
        if (context == null || packageName == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes in the background, and a null label removes any label saved for that
        // package.
        prefs.edit().putString(packageName, appName).apply();
    }
}
