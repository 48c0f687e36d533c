/*
 * Queries and changes how views render; disableHardwareLayer moves a hardware-accelerated view
 * onto a software layer and leaves others alone.
 */
package com.special.utils;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class ViewUtils {
    public static boolean isHardwareAccelerated(View view) {
        return view != null && view.isHardwareAccelerated();
    }

	public static void disableHardwareLayer(View view) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// Both methods are reached by reflection behind the API 11 check; a null view or
				// any lookup failure ends in the catch with the view unchanged.
				Method isHardwareAccelerated = View.class.getMethod("isHardwareAccelerated");
				boolean accelerated = (Boolean) isHardwareAccelerated.invoke(view);
				if (accelerated) {
					Method setLayerTypeMethod = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
					setLayerTypeMethod.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				// Ignore.
			}
		}
	}
}
