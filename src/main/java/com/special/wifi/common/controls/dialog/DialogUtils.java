package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.util.DisplayMetrics;

public class DialogUtils {

    /**
     * 315dp, or the whole screen width when the screen is narrower than that.
     */
    public static int getDialogWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min((int) (315 * dm.density), dm.widthPixels);
    }
}
