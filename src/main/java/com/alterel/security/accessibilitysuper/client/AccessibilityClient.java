package com.alterel.security.accessibilitysuper.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.alterel.security.accessibilitysuper.util.PermissionHelper;

/**
 * Gets this app's accessibility service turned on: when it is off, the system accessibility
 * settings are opened for the user to switch it on. The outcome goes to the IResultCallback.
 */
public class AccessibilityClient {

    /**
     * The accessibility permission is on.
     */
    public static final int RESULT_OPENED = 1;
    /**
     * The permission is not on yet; the settings page was shown.
     */
    public static final int RESULT_GUIDED = 2;
    /**
     * The permission is not on and no settings page could be shown.
     */
    public static final int RESULT_FAILED = 3;

    private final Context context;
    private final AccessibilitySetting setting;
    /**
     * The app icon a guide may show, and whether the run was started automatically rather than
     * by the user (the permission service's callers pass both).
     */
    private Bitmap icon;
    private boolean auto;

    public interface IResultCallback {
        void onFinish(int result);
    }

    public AccessibilityClient(Context context, AccessibilitySetting setting) {
        this.context = context;
        this.setting = setting;
    }

    public AccessibilityClient(Context context, AccessibilitySetting setting, Bitmap icon, boolean auto) {
        this(context, setting);
        this.icon = icon;
        this.auto = auto;
    }

    /**
     * Checks the current state first, as start(1, callback).
     */
    public void start(IResultCallback callback) {
        start(1, callback);
    }

    /**
     * With needScan 1 the current state is checked first, and a permission that is already on
     * finishes at once. With 0 the settings page is always shown.
     */
    public void start(int needScan, IResultCallback callback) {
        if (needScan == 1 && PermissionHelper.checkAccessibilityPermission(context)) {
            callback.onFinish(RESULT_OPENED);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            callback.onFinish(RESULT_GUIDED);
        } catch (ActivityNotFoundException e) {
            callback.onFinish(RESULT_FAILED);
        }
    }
}
