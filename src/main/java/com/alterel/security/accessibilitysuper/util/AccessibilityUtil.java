package com.alterel.security.accessibilitysuper.util;

import android.content.Context;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;

import java.io.File;

/**
 * Where the permission library keeps its downloaded ROM rules.
 */
public final class AccessibilityUtil {
    static final String SDK_DIR = "accessibility_super";

    private AccessibilityUtil() {
    }

    /** files/accessibility_super (null before the library has its context) */
    public static String getSdkFilePath() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), SDK_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
