/*
 * Draws a tilted, shadowed backing card and a white shadowed card in front of it, then paints the
 * ImageView's own content shrunk onto the front card with a white border, and finally overlays a
 * fixed drawable bitmap. The measure step keeps the view square, and the draw step takes every
 * size from that one width. The shared shadowPaint is reused for all three layers, so each shadow
 * is set just before its draw and cleared right after.
 */
package com.special.picturerecovery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.special.picturerecovery.R;

class PhotoWall2View extends ImageView {
    /**
     * Reused for the back card, the front card and the overlay bitmap, so its color and shadow
     * change between draws.
     */
    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Decoded on first draw and cached for later draws.
     */
    Bitmap photoBitmap;

    public PhotoWall2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dpToPx(5));
    }

    public PhotoWall2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dpToPx(5));
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;
        // Only an exact width is used. Otherwise the width falls back to 85dp, and the height spec
        // is ignored so the view stays square.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = dpToPx(85);
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();

        canvas.save();
        canvas.rotate(-15, width / 2f, width / 2f);
        // For a 200px width, padding is 20, the front card is 160px wide and the scale ratio is
        // 0.8.
        int padding = width / 10;
        shadowPaint.setColor(0xffc8d6e2);
        shadowPaint.setShadowLayer(10, 3, 3, 0x50000000);
        canvas.drawRect(padding, padding, width - padding, width - padding, shadowPaint);
        shadowPaint.clearShadowLayer();
        canvas.restore();

        // This shift is made outside any save, so it stays in effect for the overlay bitmap drawn
        // after the later restore.
        canvas.translate(padding / 2f * 3, padding);
        shadowPaint.setShadowLayer(10, 5, 5, 0x50000000);
        shadowPaint.setColor(Color.WHITE);
        int borderWidth = width - padding * 2;
        canvas.drawRect(0, 0, borderWidth, borderWidth, shadowPaint);
        shadowPaint.clearShadowLayer();
        canvas.saveLayerAlpha(0, 0, width, width, 0x100, Canvas.ALL_SAVE_FLAG);
        float ratio = borderWidth / (float) width;
        // Shrinks the full-width ImageView content and border so they fit the front card.
        canvas.scale(ratio, ratio, 0, 0);
        super.onDraw(canvas);

        float stroke = borderPaint.getStrokeWidth();
        canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, width - stroke / 2, borderPaint);
        // Pops the layer and the scale but keeps the earlier translation.
        canvas.restore();

        if (photoBitmap == null) {
            photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recovery_photo);
        }
        int ptop = dpToPx(4);
        canvas.translate(stroke, -ptop);
        // The shadow is already cleared and the color is opaque white, so the bitmap draws without
        // a shadow.
        canvas.drawBitmap(photoBitmap, 0, 0, shadowPaint);
    }
}
