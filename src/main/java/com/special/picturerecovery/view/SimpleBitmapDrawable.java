/*
 * Draws a bitmap at its natural size from the top-left corner of the canvas, ignoring the drawable
 * bounds, with dithering and bitmap filtering turned on. Intrinsic and minimum sizes are the
 * bitmap's size captured at construction, or zero for a null bitmap. Alpha and colour filter are
 * applied through the one shared paint.
 */
package com.special.picturerecovery.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SimpleBitmapDrawable extends Drawable {

    protected Bitmap bitmap;
    protected Paint paint;
    protected int width;
    protected int height;

    public SimpleBitmapDrawable(Bitmap b) {
        bitmap = b;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            width = height = 0;
        }

        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void draw(Canvas canvas) {
        // Skips drawing for a null bitmap or one already recycled, which Canvas would reject.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Reports translucent whatever the bitmap contains.
     */
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    public int getMinimumWidth() {
        return width;
    }

    public int getMinimumHeight() {
        return height;
    }
}
