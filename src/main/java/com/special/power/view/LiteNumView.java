/*
 * A view that draws a number centred in both directions, with optional smaller unit texts starting
 * at the number's right edge. The top unit's top lines up with the digits' top, and the bottom
 * unit shares their baseline. Setters store text or sizes converted from sp and invalidate.
 * drawNumber reapplies the number size and recomputes the half-height on each draw, so size
 * changes take effect at the next draw. Nothing is drawn until setNumText supplies text.
 */
package com.special.power.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.special.base.application.BaseApplication;
import com.special.common.typeface.TypefaceCache;
import com.special.superpower.R;

public class LiteNumView extends View {
    private TextPaint numPaint = new TextPaint();

    /**
     * Shared by both unit texts, so its size and alpha are set again before each one is drawn.
     */
    private TextPaint unitPaint = new TextPaint();

    // 抗锯齿
    private PaintFlagsDrawFilter drawFilter = null;

    // 当前百分比数值的文字大小
    private int numTextSize = spToPx(getContext(), 60);

    // 右上角单位文字
    private String rightTopText;

    // 右上角单位文字大小
    private int rightTopTextSize = spToPx(getContext(), 16);

    // 数字底部文字内容
    private String rightBottomText;

    /**
     * Field initializers run after the View constructor has stored the context, so getContext
     * works here; 16 sp at a scaled density of 3.0 gives 48 px.
     */
    private int rightBottomTextSize = spToPx(getContext(), 16);

    // 数字文字高度的一半，用于竖直居中
    private int textOffset = 0;

    /**
     * Null until setNumText is called; onDraw draws nothing while it is null.
     */
    private String numText;

    /**
     * Scratch rectangle, reused with both paints to measure the digit 0.
     */
    private Rect textBounds = new Rect();

    public LiteNumView(Context context) {
        super(context);
        initPaints();
    }

    public LiteNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // While set on the canvas, this filter adds anti-aliasing, bitmap filtering and dithering
        // to every paint used.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        numPaint.setColor(0xffffffff);
        unitPaint.setColor(0xffffffff);

        Typeface cmMainTf = TypefaceCache.getTypeface(BaseApplication.getAppContext(),
                R.string.font_cm_main_percent);
        Typeface unitTypeFace = TypefaceCache.getTypeface(BaseApplication.getAppContext(),
                R.string.font_unit);

        numPaint.setTypeface(cmMainTf);
        numPaint.setTextSize(numTextSize);
        numPaint.getTextBounds("0", 0, 1, textBounds);
        unitPaint.setTypeface(unitTypeFace);
        // Half the height of the digit 0 drives both vertical centring and the measured height.
        textOffset = (textBounds.bottom - textBounds.top) / 2;
    }

    public void setNumText(String numText) {
        this.numText = numText;
        invalidate();
    }

    public void setNumFontSize(float numFontSize) {
        // Only stores the size; numPaint takes it up in drawNumber at the next draw.
        this.numTextSize = spToPx(getContext(), numFontSize);
        invalidate();
    }

    public void setRightBottomViewText(String viewText) {
        this.rightBottomText = viewText;
        invalidate();
    }

    public void setRightBottomFontSize(float rightBottomFontSize) {
        this.rightBottomTextSize = spToPx(getContext(), rightBottomFontSize);
        invalidate();
    }

    public void setRightTopText(String rightTopText) {
        this.rightTopText = rightTopText;
        invalidate();
    }

    public void setRightTopFontSize(float rightTopFontSize) {
        this.rightTopTextSize = spToPx(getContext(), rightTopFontSize);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureDimension(heightMeasureSpec);
        // Once textOffset is known, the height is the digit height plus 5 px; an offset of 40
        // gives 85 px.
        if (textOffset != 0) {
            // 计算出文字高度，再加上上下内边距应该是本View的高度
            height = textOffset * 2 + 5;
        }
        setMeasuredDimension(widthMeasureSpec, height);
    }

    /**
     * Gives the spec size for EXACTLY or AT_MOST, and 0 for UNSPECIFIED.
     */
    private int measureDimension(int measureSpec) {
        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numText == null) {
            return;
        }

        // save and restore confine the draw filter to this draw.
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        drawNumber(canvas, numText, rightTopText, rightBottomText);
        canvas.restore();
    }

    private void drawBottomText(Canvas canvas, String bottomText, int right, int centerLine,
            TextPaint paint) {
        canvas.drawText(bottomText, right, centerLine, paint);
    }

    private void drawTopText(Canvas canvas, String topText, int right, int centerLine,
            TextPaint paint) {
        canvas.drawText(topText, right, centerLine, paint);
    }

    private float drawNumber(Canvas canvas, String numText, String rightTopText,
            String rightBottomText) {
        numPaint.setTextAlign(Paint.Align.LEFT);
        numPaint.setTextSize(numTextSize);
        numPaint.getTextBounds("0", 0, 1, textBounds);
        textOffset = (textBounds.bottom - textBounds.top) / 2;
        float length = numPaint.measureText(numText);
        numPaint.setTextScaleX(1.0f);
        canvas.save();
        // Puts the baseline textOffset below the centre so the digits sit centred; a 120 px number
        // on a 300 px wide view starts at x 90.
        canvas.translate((getWidth() - length) / 2.0f, (getHeight() / 2) + textOffset);
        numPaint.setAlpha(255);
        canvas.drawText(numText, 0, 0, numPaint);
        canvas.restore();
        if (!TextUtils.isEmpty(rightTopText)) {
            unitPaint.setTextAlign(Paint.Align.LEFT);
            unitPaint.setTextSize(rightTopTextSize);
            unitPaint.getTextBounds("0", 0, 1, textBounds);
            // The unit's baseline is one unit-digit height below the number's top (centre minus
            // textOffset), so their tops line up.
            float heightTop = textBounds.bottom - textBounds.top;
            // 153 of 255 is 60% opacity; the alpha is set again each time because the unit paint
            // is shared.
            unitPaint.setAlpha(153);
            drawTopText(canvas, rightTopText, (int)((getWidth() + length) / 2.0f),
                    (int)((getHeight() / 2) - textOffset + heightTop), unitPaint);
        }
        if (!TextUtils.isEmpty(rightBottomText)) {
            unitPaint.setTextAlign(Paint.Align.LEFT);
            unitPaint.setTextSize(rightBottomTextSize);
            unitPaint.setAlpha(153);
            drawBottomText(canvas, rightBottomText, (int)((getWidth() + length) / 2.0f),
                    (getHeight() / 2) + textOffset, unitPaint);
        }
        return length;
    }

    // sp 转换为 px
    public static int spToPx(Context context, float sp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 22 sp at 2.75 is 60.5, plus
        // 0.5 gives 61 px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp * scale + 0.5f);
    }
}
