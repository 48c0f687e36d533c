package com.special.common.bitmap;

import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * The bitmap shrunk by the factor in both sides, or null when it cannot be made.
     */
    public static Bitmap downscale(Bitmap bitmap, int factor) {
        if (bitmap == null || factor <= 0) {
            return null;
        }
        int w = Math.max(1, bitmap.getWidth() / factor);
        int h = Math.max(1, bitmap.getHeight() / factor);
        try {
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Throwable e) {
            return null;
        }
    }
}
