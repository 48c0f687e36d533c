/*
 * Reports whether a Meizu device has a SmartBar, keeping the answer in two static fields after the
 * first call so later calls skip reflection.
 */
package com.special.utils.rom;

import android.os.Build;

import java.lang.reflect.Method;

public class MeizuUtils {

    private static boolean checked = false;
    private static boolean smartBarValue = false;

    public static boolean hasSmartBar() {
        if (checked)  {
            return smartBarValue;
        }

        if (Build.MANUFACTURER.equals("Meizu") && Build.VERSION.SDK_INT >= 14) {
            // 通过厂商设备名判断
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("hasSmartBar");
                smartBarValue =  (Boolean) get.invoke(null);
            } catch (Exception e) {
                // When the reflective Build.hasSmartBar call fails, a device name containing mx
                // but not equal to mx, such as mx2, counts as having one.
                smartBarValue = (!Build.DEVICE.equals("mx") && Build.DEVICE.contains("mx"));
            }
        } else {
            smartBarValue = false;
        }
        checked = true;
        return smartBarValue;
    }
}
