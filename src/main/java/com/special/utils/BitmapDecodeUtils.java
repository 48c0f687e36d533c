/*
 * Fills decode options with the shared settings of BitmapOptionsHelper.
 */
package com.special.utils;

import android.graphics.BitmapFactory;

public class BitmapDecodeUtils {
    public static void initOptions(BitmapFactory.Options options) {
        BitmapOptionsHelper.configure(options);
    }
}
