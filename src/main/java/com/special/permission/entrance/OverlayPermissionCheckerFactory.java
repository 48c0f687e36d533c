package com.special.permission.entrance;

import android.content.Context;

import com.special.permission.accessibility.AccessibilityPermissionChecker;
import com.special.permission.overlay.OverlayPermissionChecker;

/**
 * Hands out the permission checker backed by the accessibility library's checks.
 */
public class OverlayPermissionCheckerFactory {

    public static OverlayPermissionChecker getChecker(Context context) {
        return new AccessibilityPermissionChecker(context.getApplicationContext());
    }
}
