/*
 * Adapts the SDK's PermissionHelper checks to the OverlayPermissionChecker interface by mapping
 * integer codes to specific permission checks. Any unlisted code yields false.
 */
package com.special.permission.accessibility;

import android.content.Context;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.util.PermissionHelper;
import com.alterel.security.accessibilitysuper.util.preference.PreferencesUtils;
import com.special.permission.overlay.OverlayPermissionChecker;

public class AccessibilityPermissionChecker implements OverlayPermissionChecker {

    public AccessibilityPermissionChecker(Context context) {
        // Registers the context with the SDK's shared holder, which the helper checks can then
        // use.
        ApplicationContextInstance.getInstance().initContext(context);
    }

    @Override
    @Deprecated
    public boolean isOpAllowed(Context context, int op) {
        // Passes an empty param, so a code of 2 checks notification permission with "".
        return checkPermission(context, op, "");
    }

    @Deprecated
    public boolean checkPermission(Context context, int permission, String param) {
        switch (permission) {
            case 1:
                return PermissionHelper.checkFloatWindowPermission(context);

            case 2:
                return PermissionHelper.checkNotificationPermission(
                        context, param);
            case 12:
                return PermissionHelper.checkAccessibilityPermission(context);
            // The shortcut check takes no context.
            case 11:
                return PermissionHelper.checkShortCutPermission();
            case 4:
                return PermissionHelper.checkUsageAccessEnable(context);
            case 3:
                // The SDK preferences are initialized with the context before the auto-start check
                // runs, since that check receives no context itself.
                PreferencesUtils preferencesUtils = PreferencesUtils.getIns(context);
                preferencesUtils.init(context);
                return PermissionHelper.checkAutoStartPermission();
            default:
                return false;
        }
    }
}
