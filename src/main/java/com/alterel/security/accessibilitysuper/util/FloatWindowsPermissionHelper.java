package com.alterel.security.accessibilitysuper.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alterel.security.accessibilitysuper.modle.rulebean.IntentBean;

/**
 * The float window permission: whether it is on, and MIUI V8's own editor page, which its app
 * details page only leads to.
 */
public final class FloatWindowsPermissionHelper {
    static final String MIUI_PERM_EDITOR = "miui.intent.action.APP_PERM_EDITOR";

    private FloatWindowsPermissionHelper() {
    }

    public static boolean isAlertWindowPermissionOn(Context context) {
        return context != null && PermissionHelper.checkFloatWindowPermission(context);
    }

    /** the rule opened the app details page, from where MIUI V8 needs its editor opened too */
    public static boolean checkNeedToJumpSecondTimes(Context context, IntentBean bean) {
        return bean != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(bean.getAction())
                && !isAlertWindowPermissionOn(context);
    }

    public static boolean jumpToMIUIV8FloatWindowPermissionPage(Context context, IntentBean bean) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(MIUI_PERM_EDITOR);
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return CommonUtils.isIntentExist(context, intent) && CommonUtils.startActivity(context, intent);
    }
}
