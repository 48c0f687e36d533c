/*
 * Calls View methods through reflection, only when SDK_INT is at least 11, to test hardware
 * acceleration and to switch a view to a software layer; any reflection failure is swallowed.
 */
package com.special.wifi.antivirus.compat;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

public class ViewLayerHelper {

    public static void setSoftwareLayer(View view) {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Only a hardware-accelerated view is moved to a software layer with a null Paint;
                // any other view is left unchanged.
                if ((boolean)View.class.getMethod("isHardwareAccelerated").invoke(view)) {
                    // 1 == View.LAYER_TYPE_SOFTWARE
                    View.class.getMethod("setLayerType", int.class, Paint.class).invoke(view,
                            1, null);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static boolean isHardwareAccelerated(View view) {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                return (boolean)View.class.getMethod("isHardwareAccelerated").invoke(view);
            } catch (Exception e) {
                // ignore
            }
        }
        // Below API 11, or when the reflective call throws, the view is reported as not
        // accelerated.
        return false;
    }

}
