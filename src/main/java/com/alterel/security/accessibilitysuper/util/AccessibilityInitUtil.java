package com.alterel.security.accessibilitysuper.util;

import android.content.Context;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.util.preference.PreferencesUtils;

/**
 * Sets up the accessibility library: its context and its preferences.
 */
public class AccessibilityInitUtil {

    /**
     * True makes the library keep to the permission rules it ships with instead of fetching ROM
     * rules from the server.
     */
    private static volatile boolean forcedUseLocalConfig = false;

    public static void initSdk(Context context) {
        ApplicationContextInstance.getInstance().initContext(context);
        PreferencesUtils.getIns(context).init(context);
    }

    public static void setForcedUseLocalConfig(boolean forced) {
        forcedUseLocalConfig = forced;
    }

    public static boolean isForcedUseLocalConfig() {
        return forcedUseLocalConfig;
    }
}
