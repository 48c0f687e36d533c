package com.special.permission.entrance;

import android.content.Context;

/**
 * Whether this app may draw over other apps (op 1 of the permission checker).
 */
public class OverlayPermissionHelper {

    public static boolean isOverlayAllowed(Context context) {
        return OverlayPermissionCheckerFactory.getChecker(context).isOpAllowed(context, 1);
    }
}
