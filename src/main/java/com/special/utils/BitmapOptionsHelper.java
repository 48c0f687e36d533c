package com.special.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The decode options the app's drawn views share: full colour, with memory the system may reclaim.
 */
public class BitmapOptionsHelper {

    public static void configure(BitmapFactory.Options options) {
        if (options == null) {
            return;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
    }

    public static void configureOptions(BitmapFactory.Options options) {
        configure(options);
    }

    public static void applyOptions(BitmapFactory.Options options) {
        configure(options);
    }

    public static void applyDefaults(BitmapFactory.Options options) {
        configure(options);
    }
}
