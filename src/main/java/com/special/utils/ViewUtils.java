package com.special.utils;

import android.view.View;

public class ViewUtils {
    public static void disableHardwareAcceleration(View view) {
        ViewUtils2.disableHardwareLayer(view);
    }

    public static boolean isHardwareAccelerated(View view) {
        return view != null && view.isHardwareAccelerated();
    }
}
