/*
 * A full-screen guide overlay that draws, once its bitmaps, rects, paints and texts are set,
 * several layers in order. First a background with a cutout blended in, then an icon over the
 * highlighted item, a hint bitmap at arrowX, a title at titleX and a rounded label button at
 * labelX. It consumes every touch and reports a finger lift to its listener as 0. GuideManager
 * calls release() to hide it and recycle its bitmaps.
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

public class HighLineItemView extends View {
    private Paint bitmapPaint;
    private GuideManager.HighLightClickListener listener;

    private RectF highlightRect;
    private Bitmap backgroundBitmap;
    private Bitmap iconBitmap;
    private Bitmap hintBitmap;
    private Bitmap cutoutBitmap;

    private String titleText;
    private Paint titlePaint;
    private int titleX;
    private Paint labelBackgroundPaint;
    private Paint labelTextPaint;
    private int labelX;
    private String buttonText;
    private View[] targetViews;

    private int arrowX;

    public HighLineItemView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until there are targets, a non-zero size and all four bitmaps; if any
        // one is missing, the whole frame is skipped rather than drawn in part.
        if (null == targetViews || targetViews.length <= 0) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if ( null == backgroundBitmap || null == cutoutBitmap
                || null == iconBitmap || null == hintBitmap) {
            return;
        }

        // Forces software rendering for this view before the xfermode drawing that follows.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final int screenWidth = getWidth();
        // The blend happens on this offscreen layer, so SRC_OUT sees only the background bitmap
        // and not whatever lies under the view; restoreToCount(sc) at the end composites the layer
        // back.
        final int sc = canvas.saveLayer(0, 0, screenWidth, getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        // SRC_OUT keeps the cutout's pixels scaled by one minus the background's alpha, so the
        // cutout shows only where the background is transparent. The xfermode is cleared right
        // after so the later bitmaps draw normally.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(cutoutBitmap, 0, 0, bitmapPaint);
        bitmapPaint.setXfermode(null);

        final int padding = ScreenUtils.dipToPx(getContext(), 4);
        // The icon is stretched over highlightRect grown by 4dp on each side; if dipToPx yields
        // 8px and the rect runs from 100 to 200, the icon spans 92 to 208.
        RectF itemIconRect = new RectF(highlightRect.left - padding, highlightRect.top - padding
                , highlightRect.right+ padding, highlightRect.bottom+ padding);
        canvas.drawBitmap(iconBitmap, null, itemIconRect, bitmapPaint);

        final int centerX = screenWidth / 2;
        // Draw hint icon.
        RectF hintRect = new RectF(arrowX, itemIconRect.bottom + ScreenUtils.dipToPx(getContext(), 5)
                , arrowX + ScreenUtils.dipToPx(getContext(), 20), itemIconRect.bottom + ScreenUtils.dipToPx(getContext(), 45));
        // The hint rect is 20dp wide starting at arrowX and runs from 5dp to 45dp below the icon,
        // so the hint bitmap is scaled into 20 by 40dp.
        canvas.drawBitmap(hintBitmap, null, hintRect, bitmapPaint);

        // Draw hint text.
        final Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // fontMetrics.top is negative, so subtracting it moves the baseline down until the text's
        // top sits 3dp under the hint.
        canvas.drawText(titleText, titleX
                , hintRect.bottom - fontMetrics.top + ScreenUtils.dipToPx(getContext(), 3) , titlePaint);

        // Draw label.
        final float top = hintRect.bottom + fontMetrics.bottom - fontMetrics.top + ScreenUtils.dipToPx(getContext(), 3);
        // The label top is the hint bottom plus the title's height plus 3dp. The label is 90dp
        // wide from labelX and 34dp tall, spanning 8dp to 42dp below that top.
        RectF labelRoundRect = new RectF(labelX, top + ScreenUtils.dipToPx(getContext(), 8)
                , labelX + ScreenUtils.dipToPx(getContext(), 90), top + ScreenUtils.dipToPx(getContext(), 42));

        canvas.drawRoundRect(labelRoundRect, ScreenUtils.dipToPx(getContext(), 19), ScreenUtils.dipToPx(getContext(), 19), labelBackgroundPaint);
        final Paint.FontMetrics labelFontMetrics = labelTextPaint.getFontMetrics();
        // This offset vertically centres the text box on the label's centre. With top -30 and
        // bottom 8 it is 19 - 8 = 11, which puts the glyph box from centerY-19 to centerY+19.
        final float textOffset = (labelFontMetrics.bottom - labelFontMetrics.top) / 2 - labelFontMetrics.bottom;
        // Horizontal centring on centerX depends on labelTextPaint's text alignment.
        canvas.drawText(buttonText, labelRoundRect.centerX(), labelRoundRect.centerY() + textOffset, labelTextPaint);

        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events to other handlers.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed by returning true, so views beneath never receive it; only
        // ACTION_UP reaches the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onClick(0);
                }
                break;
        }

        return true;
    }

    public void release() {
        // The view is hidden first so it is not drawn again once its bitmaps are recycled.
        setVisibility(View.GONE);

        if (null != iconBitmap) {
            iconBitmap.recycle();
        }
        if (null != hintBitmap) {
            hintBitmap.recycle();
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
