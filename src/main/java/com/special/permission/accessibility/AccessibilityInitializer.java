/*
 * Initializes the accessibility SDK with the given context and then forces it to use its local
 * configuration. The class lock serializes concurrent calls.
 */
package com.special.permission.accessibility;

import android.content.Context;

import com.alterel.security.accessibilitysuper.util.AccessibilityInitUtil;

/**
 * 无障碍SDK的初始化类
 */
public class AccessibilityInitializer {
    public static synchronized void initAccessibilitySdk(Context context) {
        AccessibilityInitUtil.initSdk(context);
        AccessibilityInitUtil.setForcedUseLocalConfig(true);
    }

}
