/*
 * Draws the ImageView's content with bitmap filtering and anti-aliasing forced on, then frames it
 * with a 6dp white stroke and a 1px light-gray line along the inner edge of that stroke. Both
 * rectangles are inset from the canvas clip bounds, so the frame follows whatever area the canvas
 * currently allows.
 */
package com.special.picturerecovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class PhotoWallImageView extends ImageView {
    private Paint paint;

    public PhotoWallImageView(Context context) {
        super(context);
        initPaint();
    }

    public PhotoWallImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PhotoWallImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
    }


    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Forces anti-aliasing and bitmap filtering on for every paint used in this draw, so
        // scaled images are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        super.onDraw(canvas);

        Rect rect = canvas.getClipBounds();
        // A stroke is centered on its rectangle, so with a 3dp + 1px inset the 6dp white stroke
        // spans from 1px inside the edge to 6dp + 1px inside.
        rect.left += dpToPx(3) + 1;
        rect.top += dpToPx(3) + 1;
        rect.right -= dpToPx(3) + 1;
        rect.bottom -= dpToPx(3) + 1;
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(dpToPx(6));
        canvas.drawRect(rect, paint);

        // A further 3dp puts the 1px gray line at the inner edge of the white stroke.
        rect.left += dpToPx(3);
        rect.top += dpToPx(3);
        rect.right -= dpToPx(3);
        rect.bottom -= dpToPx(3);
        paint.setColor(0xffdddddd);
        paint.setStrokeWidth(1);
        canvas.drawRect(rect, paint);
    }
}
