package com.special.permission.overlay;

import android.content.Context;

/**
 * Answers whether a special permission (an "op") is granted. Op codes: 1 floating window,
 * 2 notification, 3 auto-start, 4 usage access, 11 shortcut, 12 accessibility.
 */
public interface OverlayPermissionChecker {

    boolean isOpAllowed(Context context, int op);

    /**
     * The same question under the name the ad download tips ask it.
     */
    default boolean checkPermission(Context context, int op) {
        return isOpAllowed(context, op);
    }
}
