package com.alterel.security.accessibilitysuper.util.rom;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;

/**
 * vivo's own permission switches (its launcher's shortcut permission, its float window rule).
 */
public final class VivoHelper {
    /** vivo's launcher lists the apps allowed to add shortcuts here */
    private static final Uri SHORTCUT_PERMISSION = Uri.parse("content://com.bbk.launcher2.settings/favorites");

    private VivoHelper() {
    }

    /** vivo on Android 6 and later asks for its own float window permission */
    public static boolean isVivoNeedApplyFloatWindowPermission() {
        return PhoneModelUtils.isVIVO() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** this app may add shortcuts on vivo's launcher (false off vivo or when it cannot be read) */
    public static boolean isAllowInstallShortCut() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null || !PhoneModelUtils.isVIVO()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SHORTCUT_PERMISSION, null,
                    "itemType=? AND intent LIKE ?", new String[]{"1", "%" + context.getPackageName() + "%"}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
