package com.alterel.security.accessibilitysuper.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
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
    /**
     * Set by the permission fixing flow once the user has allowed the app to stay in recent tasks
     * (lock task); no system API reports it.
     */
    public static final String KEY_LOCK_TASK = "cm_permission_lock_task";

    /**
     * checkPermissionStatus results.
     */
    public static final int STATUS_CLOSED = 1;
    public static final int STATUS_OPEN = 3;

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
    public static boolean checkLockTaskEnable(Context context) {
        return PreferencesUtils.getIns(context).getBoolean(KEY_LOCK_TASK, false);
    }

    /**
     * Showing over the lock screen needs no permission on stock Android.
     */
    public static boolean checkScreenUpShowEnable(Context context) {
        return true;
    }

    public static boolean checkScreenUpShowEnableNew() {
        return true;
    }

    /**
     * The installed apps can be read.
     */
    public static boolean checkIntalledAppListEnable(Context context) {
        return context.getPackageManager().getInstalledPackages(0).size() > 1;
    }

    public static boolean checkModifySystemSettings() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context != null && Settings.System.canWrite(context);
    }

    public static boolean checkStoragePermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkPhoneStatePermission() {
        return isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    /**
     * The app is on the battery optimisation (doze) whitelist.
     */
    public static boolean checkDozeWhiteListPermission() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean checkShortCutPermissionEx() {
        return checkShortCutPermission();
    }

    public static boolean checkPackageInstalls() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context != null && context.getPackageManager().canRequestPackageInstalls();
    }

    public static boolean checkAllowNotification() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * STATUS_OPEN when permission type is granted, STATUS_CLOSED when not, defValue for a type
     * this check does not know. Types: 1 floating window, 2 notification listener, 3 auto start,
     * 4 usage access, 5 camera, 11 shortcut, 12 accessibility, 13 overlay, 15 lock task, 17/24
     * lock-screen show, 18 app list, 19 modify settings, 20 background pop-up (granted with the
     * overlay), 21 storage, 22/25 battery optimisation, 23 phone state, 10025 package installs,
     * 10026 notifications.
     */
    public static int checkPermissionStatus(Context context, int type, int defValue) {
        boolean open;
        switch (type) {
            case 1:
            case 13:
            case 20:
                open = checkFloatWindowPermission(context);
                break;
            case 2:
                open = checkNotificationPermission(context, "");
                break;
            case 3:
                PreferencesUtils.getIns(context).init(context);
                open = checkAutoStartPermission();
                break;
            case 4:
                open = checkUsageAccessEnable(context);
                break;
            case 5:
                open = checkCameraPermission();
                break;
            case 11:
                open = checkShortCutPermission();
                break;
            case 12:
                open = checkAccessibilityPermission(context);
                break;
            case 15:
                open = checkLockTaskEnable(context);
                break;
            case 17:
                open = checkScreenUpShowEnable(context);
                break;
            case 24:
                open = checkScreenUpShowEnableNew();
                break;
            case 18:
                open = checkIntalledAppListEnable(context);
                break;
            case 19:
                open = checkModifySystemSettings();
                break;
            case 21:
                open = checkStoragePermission();
                break;
            case 22:
            case 25:
                open = checkDozeWhiteListPermission();
                break;
            case 23:
                open = checkPhoneStatePermission();
                break;
            case 10025:
                open = checkPackageInstalls();
                break;
            case 10026:
                open = checkAllowNotification();
                break;
            default:
                return defValue;
        }
        return open ? STATUS_OPEN : STATUS_CLOSED;
    }

    private static boolean isGranted(String permission) {
        Context context = ApplicationContextInstance.getInstance().getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
