/*
 * Reports through a callback how a set of runtime permissions stands. If all are already granted
 * it finishes with RESULT_OPENED. Otherwise it starts this app's details page in system settings
 * and reports RESULT_GUIDED, or RESULT_FAILED when there is no context or the page cannot be
 * started. One shared instance does the work and holds no state, so calls may come in any order.
 */
package com.alterel.security.accessibilitysuper.dangerouspermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.alterel.security.accessibilitysuper.client.AccessibilityClient;

/**
 * Runtime permissions asked for by another process: granted ones finish at once; otherwise the
 * app's settings page is opened for the user to grant them.
 */
public final class RequestDangerousPermission {
    private static final RequestDangerousPermission INSTANCE = new RequestDangerousPermission();

    private RequestDangerousPermission() {
    }

    public static RequestDangerousPermission getInstance() {
        return INSTANCE;
    }

    /**
     * The callback is called on every path, including a null context, so it must not be null.
     */
    public void request(Context context, String[] permissions, AccessibilityClient.IResultCallback callback) {
        if (context == null) {
            callback.onFinish(AccessibilityClient.RESULT_FAILED);
            return;
        }
        boolean granted = true;
        // A null or empty array counts as all granted, so the call finishes with RESULT_OPENED and
        // opens nothing.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.onFinish(AccessibilityClient.RESULT_OPENED);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the page start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            callback.onFinish(AccessibilityClient.RESULT_GUIDED);
        } catch (Exception e) {
            callback.onFinish(AccessibilityClient.RESULT_FAILED);
        }
    }
}
