/*
 * Uses the same overlay drawing as HighLineItemView, but lays out the tip bitmap, title and label
 * around the view's horizontal centre rather than at stored x positions. The icon padding is 7dp,
 * and the tip keeps its bitmap's own size. A finger lift is reported to the listener as 1.
 * GuideManager calls release() to hide the view and recycle its bitmaps.
 */
package com.special.home.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.special.utils.ScreenUtils;

public class HighLineView extends View {
    private Paint bitmapPaint;
    private GuideManager.HighLightClickListener listener;

    private RectF highlightRect;
    private Bitmap backgroundBitmap;
    private Bitmap iconBitmap;
    private Bitmap tipBitmap;
    private Bitmap cutoutBitmap;

    private String titleText;
    private Paint titlePaint;
    private Paint labelBackgroundPaint;
    private String buttonText;
    private View[] targetViews;

    public HighLineView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing target, size or bitmap skips the frame entirely.
        if (null == targetViews || targetViews.length <= 0) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (null == backgroundBitmap || null == cutoutBitmap
                || null == iconBitmap || null == tipBitmap) {
            return;
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        int screenWidth = getWidth();
        // The blend runs on this offscreen layer so SRC_OUT sees only the background bitmap;
        // restoreToCount(sc) composites the layer back.
        int sc = canvas.saveLayer(0, 0, screenWidth, getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        // The cutout shows only where the background is transparent; the xfermode is reset right
        // after so later bitmaps draw normally.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(cutoutBitmap, 0, 0, bitmapPaint);
        bitmapPaint.setXfermode(null);

        int padding = ScreenUtils.dipToPx(getContext(), 7);
        // With 7dp converting to 14px, a highlight from 100 to 200 gives an icon spanning 86 to
        // 214.
        RectF itemIconRect = new RectF(highlightRect.left - padding, highlightRect.top - padding
                , highlightRect.right + padding, highlightRect.bottom + padding);
        canvas.drawBitmap(iconBitmap, null, itemIconRect, bitmapPaint);

        int centerX = screenWidth / 2;
        // Draw hint icon.
        RectF hintRect = new RectF(centerX, itemIconRect.bottom + ScreenUtils.dipToPx(getContext(), 5)
                , centerX + tipBitmap.getWidth(), itemIconRect.bottom + tipBitmap.getHeight() + ScreenUtils.dipToPx(getContext(), 5));
        // The tip bitmap is drawn at its own pixel size, with its left edge at the view's centre
        // and its top 5dp below the icon; on a 1080px-wide view it starts at x 540.
        canvas.drawBitmap(tipBitmap, null, hintRect, bitmapPaint);

        // Draw hint text.
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // The baseline is placed so the text's top lies 3dp under the tip, with the view's centre
        // as x.
        canvas.drawText(titleText, centerX
                , hintRect.bottom - fontMetrics.top + ScreenUtils.dipToPx(getContext(), 3), titlePaint);

        // Draw label.
        float top = hintRect.bottom + fontMetrics.bottom - fontMetrics.top + ScreenUtils.dipToPx(getContext(), 3);
        // The label is 90dp wide, centred on the view with 45dp on each side, and 34dp tall,
        // starting 8dp below the title line.
        RectF labelRoundRect = new RectF(centerX - ScreenUtils.dipToPx(getContext(), 45), top + ScreenUtils.dipToPx(getContext(), 8)
                , centerX + ScreenUtils.dipToPx(getContext(), 45), top + ScreenUtils.dipToPx(getContext(), 42));

        canvas.drawRoundRect(labelRoundRect, ScreenUtils.dipToPx(getContext(), 19), ScreenUtils.dipToPx(getContext(), 19), labelBackgroundPaint);
        // The label text is measured and drawn with titlePaint; the offset puts its glyph box's
        // midpoint on the label's centre.
        Paint.FontMetrics labelFontMetrics = titlePaint.getFontMetrics();
        float textOffset = (labelFontMetrics.bottom - labelFontMetrics.top) / 2 - labelFontMetrics.bottom;
        canvas.drawText(buttonText, labelRoundRect.centerX(), labelRoundRect.centerY() + textOffset, titlePaint);

        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events to other handlers.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are consumed; only ACTION_UP notifies the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onClick(1);
                }
                break;
        }

        return true;
    }

    public void release() {
        // The view is hidden before its bitmaps are recycled so it is not drawn with them.
        setVisibility(View.GONE);
        if (null != iconBitmap) {
            iconBitmap.recycle();
        }
        if (null != tipBitmap) {
            tipBitmap.recycle();
        }
        if (null != cutoutBitmap) {
            cutoutBitmap.recycle();
        }
        if (null != backgroundBitmap) {
            backgroundBitmap.recycle();
        }
    }

    public void setOnHighLightClick(GuideManager.HighLightClickListener listener) {
        this.listener = listener;
    }

}
