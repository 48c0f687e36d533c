package com.alterel.security.accessibilitysuper.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.util.preference.PreferencesUtils;

/**
 * Whether the special permissions the permission guides open are granted to this app.
 */
public class PermissionHelper {

    /**
     * Set by the permission fixing flow once the user has allowed auto-start; no system API
     * reports it.
     */
    public static final String KEY_AUTO_START = "type_isAotoStart";

    public static boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Notification access: this app is among the enabled notification listeners. A non-empty
     * param names another package to look for.
     */
    public static boolean checkNotificationPermission(Context context, String param) {
        String packageName = TextUtils.isEmpty(param) ? context.getPackageName() : param;
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(packageName);
    }

    /**
     * One of this app's accessibility services is enabled.
     */
    public static boolean checkAccessibilityPermission(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkShortCutPermission() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        return context != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public static boolean checkUsageAccessEnable(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Needs PreferencesUtils initialised; before that it reports false.
     */
    public static boolean checkAutoStartPermission() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        return context != null && PreferencesUtils.getIns(context).getBoolean(KEY_AUTO_START, false);
    }
}
