package com.alterel.security.accessibilitysuper.accessibilityopen;

import android.content.Context;
import android.widget.Toast;

import com.special.permission.accessibilitysuper.R;

/**
 * The short note shown while the app brings itself back over a settings page (vivo on Android 7
 * and later lets an app come forward only while it shows a window of its own).
 */
public final class CustomToast {
    private static final CustomToast INSTANCE = new CustomToast();

    private Toast toast;

    private CustomToast() {
    }

    public static CustomToast getInstance() {
        return INSTANCE;
    }

    public synchronized void startToast(Context context) {
        if (context == null) {
            return;
        }
        killToaset();
        toast = Toast.makeText(context.getApplicationContext(), R.string.accessibility_super_back_to_app,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public synchronized void killToaset() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
