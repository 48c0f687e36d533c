/*
 * A Glide transformation that blurs the loaded bitmap, passing the instance's radius and 0.5 to
 * BitmapBlur.blurScaled, and ignores the requested output size.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.special.common.break_animation.BitmapBlur;

import java.security.MessageDigest;

/**
 * 图片模糊处理
 */
public class CircleTransformation extends BitmapTransformation {

    /**
     * Per-instance blur radius.
     */
    private int radius = 40;

    public CircleTransformation() {
        this(40);
    }

    public CircleTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result has whatever size blurScaled returns.
        return transform(pool, source);
    }

    private Bitmap transform(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return BitmapBlur.blurScaled(bitmap, radius, 0.5f);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
