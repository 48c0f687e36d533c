/*
 * Draws a large number with a unit and an optional smaller extra line to its right, plus an
 * optional icon to its left. The number and unit are filled with a vertical white gradient of
 * varying alpha. unitXOffset, recomputed on each draw, is the x where the number ends and the unit
 * and extra begin, which keeps the group near the horizontal center. The gradients depend on the
 * view height and text size, so they are rebuilt on first layout, on size change, in
 * setMaxTextSize and in setNeedShader. Text sizes follow maxTextSize unless an explicit size
 * setter has been called.
 */
package com.ex.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.special.font.FontCache;

public class ShadowText extends View {

    /**
     * drawIcon draws only when both this and iconBitmap are non-null.
     */
    protected Paint iconPaint = null;
    protected Paint numberPaint;
    protected Paint extraPaint;
    private Paint unitPaint;
    protected float viewWidth = 0f;
    protected float viewHeight = 0f;
    private String numberText = "";
    private String unitText = "";
    private String extraText = "";
    private Rect textBounds;
    private Bitmap iconBitmap = null;
    protected float maxTextSize = 0f;
    protected float iconOffsetY;
    /**
     * Subtracted from every text and icon y position, so a positive value lifts the whole group.
     */
    protected float baselineOffset = 0f;
    protected float iconGap = 0f;
    protected float extraOffset = 0f;
    /**
     * These flags record that a size was set explicitly, so setMaxTextSize does not overwrite it.
     */
    private boolean numberSizeSet = false;
    private boolean unitSizeSet = false;
    private boolean extraSizeSet = false;
    private boolean needShader = true;

    /**
     * Each color pairs with the stop at the same index in gradientPositions; LinearGradient
     * requires both arrays to have the same length.
     */
    private int[] gradientColors = new int[]{
            0xC0FFFFFF,
            0x9FFFFFFF,
            0x98FFFFFF,
            0xA5FFFFFF,
            0xB3FFFFFF,
            0xBEFFFFFF,
            0xCCFFFFFF,
            0xD8FFFFFF,
            0xE5FFFFFF,
            0xFFFFFFFF
    };

    private float[] gradientPositions = new float[]{
            0f, 0.05f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1f
    };

    public ShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public void setNumber(String number) {
        numberText = number;
        invalidate();
    }

    public void setUnit(String unit) {
        unitText = unit;
        invalidate();
    }

    public void setExtra(String extra) {
        extraText = extra;
        invalidate();
    }

    /**
     * The WithOutInvalidate setters change the text without requesting a redraw, leaving that to
     * the caller.
     */
    protected void setNumberWithOutInvalidate(String number) {
        numberText = number;
    }

    protected void setUnitWithOutInvalidate(String unit) {
        unitText = unit;
    }


    public void setShadowTextBackgroundColor(int color) {
    }


    /**
     * Default sizes are derived from the maximum: 90 gives number 90, unit 30 and extra 18.
     * textBounds is created here; before this call getUnitXOffset skips its bounds refresh.
     */
    public void setMaxTextSize(int maxSize) {
        maxTextSize = (float) maxSize;

        if (!numberSizeSet) {
            numberPaint.setTextSize(maxTextSize);
        }

        if (!unitSizeSet) {
            unitPaint.setTextSize(maxTextSize / 3f);
        }

        if (!extraSizeSet) {
            extraPaint.setTextSize(maxTextSize / 5f);
        }

        textBounds = new Rect();
        numberPaint.getTextBounds("1", 0, 1, textBounds);

        updateNumberShader();
        updateUnitShader();
        invalidate();
    }

    /**
     * Overwritten by the first layout pass and by every size change.
     */
    public void setHeight(float height) {
        viewHeight = height;
    }

    public String getNumber() {
        return numberText;
    }

    public String getUnit() {
        return unitText;
    }

    public String getExtra() {
        return extraText;
    }

    /**
     * The explicit size setters neither rebuild shaders nor invalidate, so they take effect at the
     * next shader update and draw.
     */
    public void setUnitTextSize(int unitTextSize) {
        unitSizeSet = true;

        unitPaint.setTextSize(unitTextSize);
    }

    public void setExtraTextSize(int extraTextSize) {
        extraSizeSet = true;

        extraPaint.setTextSize(extraTextSize);
    }

    public void setNumberTextSize(int numberTextSize) {
        numberSizeSet = true;

        numberPaint.setTextSize(numberTextSize);
    }


    private void initPaints() {

        Typeface numberTf = FontCache.getTypeface(getContext(), R.string.font_cm_main_percent);
        Typeface unitTf = FontCache.getTypeface(getContext(), R.string.font_unit);

        numberPaint = new Paint();
        numberPaint.setColor(Color.WHITE);
        numberPaint.setAntiAlias(true);
        numberPaint.setTypeface(numberTf);

        unitPaint = new Paint();
        unitPaint.setColor(Color.WHITE);
        unitPaint.setAntiAlias(true);
        unitPaint.setTypeface(unitTf);

        extraPaint = new Paint();
        extraPaint.setColor(0xFFADBBD9);
        extraPaint.setAntiAlias(true);

        // A one-shot layout listener records the real size, rebuilds both shaders once the height
        // is known, then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                updateNumberShader();
                updateUnitShader();
                invalidate();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The new colors are used only at the next shader rebuild, and the array length must match
     * gradientPositions.
     */
    public void setColors(int[] colors) {
        gradientColors = colors;
    }

    private void updateUnitShader() {

        if (needShader) {
            // (descent - ascent) / 2 - descent is the distance from the vertical center of a line
            // to its baseline, so adding it to viewHeight / 2 centers the text.
            float baseline = (unitPaint.descent() - unitPaint.ascent()) / 2 - unitPaint.descent();
            Rect bound = new Rect();
            unitPaint.getTextBounds("%", 0, 1, bound);
            // The gradient starts at the unit's baseline, which is raised by 22/100 of maxTextSize
            // as in drawUnit, and runs up by the height of "%". CLAMP fills beyond the ends with
            // the first and last colors. With viewHeight 200 and maxTextSize 100 it starts at 78
            // plus the baseline offset.
            LinearGradient shader =
                    new LinearGradient(0,
                            viewHeight / 2 + baseline - (maxTextSize / 100) * 22,
                            0,
                            viewHeight / 2 + baseline - (maxTextSize / 100) * 22 - bound.height(),
                            gradientColors,
                            gradientPositions,
                            Shader.TileMode.CLAMP
                    );

            unitPaint.setShader(shader);
        } else {
            unitPaint.setShader(null);
        }


    }

    private void updateNumberShader() {

        if (needShader) {
            float baseline = (numberPaint.descent() - numberPaint.ascent()) / 2 - numberPaint.descent();
            Rect bound = new Rect();
            numberPaint.getTextBounds("1", 0, 1, bound);
            // The number gradient runs from its baseline up by the height of the "1" glyph, so the
            // full color ramp covers the digit height.
            LinearGradient shader =
                    new LinearGradient(0,
                            viewHeight / 2 + baseline,
                            0,
                            viewHeight / 2 + baseline - bound.height(),
                            gradientColors,
                            gradientPositions,
                            Shader.TileMode.CLAMP
                    );

            numberPaint.setShader(shader);
        } else {
            numberPaint.setShader(null);
        }


    }

    /**
     * False removes both shaders so the paints' plain colors show.
     */
    public void setNeedShader(boolean needShader) {
        this.needShader = needShader;
        updateUnitShader();
        updateNumberShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must be computed before any drawing, since the icon, number, unit and extra are all
        // positioned from it.
        unitXOffset = getUnitXOffset();

        drawIcon(canvas);
        drawNumber(canvas);
        drawUnit(canvas);
        drawExtra(canvas);
    }

    private void drawExtra(Canvas canvas) {

        if (!TextUtils.isEmpty(extraText)) {

            float baseline = (extraPaint.descent() - extraPaint.ascent()) / 2 - extraPaint.descent() - baselineOffset;

            // The extra line shares the unit's left edge and sits 11/36 of maxTextSize below
            // center; maxTextSize 72 puts it 22 px lower.
            canvas.drawText(extraText, unitXOffset,
                    viewHeight / 2 + baseline + (maxTextSize * 11) / 36,
                    extraPaint);
        }

    }

    private void drawUnit(Canvas canvas) {

        if (!TextUtils.isEmpty(unitText)) {

            float baseline = (unitPaint.descent() - unitPaint.ascent()) / 2 - unitPaint.descent() - baselineOffset;

            // The unit is drawn left-aligned at unitXOffset and raised by 22/100 of maxTextSize,
            // so it sits near the top of the number.
            canvas.drawText(unitText, unitXOffset,
                    viewHeight / 2 + baseline - (maxTextSize / 100) * 22,
                    unitPaint);
        }


    }

    private void drawNumber(Canvas canvas) {

        if (!TextUtils.isEmpty(numberText)) {

            float baseline = (numberPaint.descent() - numberPaint.ascent()) / 2 - numberPaint.descent() - baselineOffset;
            float numberWidth = numberPaint.measureText(numberText);

            // Starting at unitXOffset minus its width makes the number end exactly where the unit
            // begins.
            canvas.drawText(numberText, unitXOffset - numberWidth,
                    viewHeight / 2 + baseline,
                    numberPaint);
        }


    }

    private void drawIcon(Canvas canvas) {

        if (iconPaint == null) {

        } else {

            if (!TextUtils.isEmpty(numberText)) {
                if (iconBitmap != null) {

                    float numberWidth = numberPaint.measureText(numberText);

                    // The icon ends iconGap to the left of the number and is vertically centered,
                    // then shifted by baselineOffset and iconOffsetY.
                    canvas.drawBitmap(iconBitmap,
                            unitXOffset - numberWidth - iconGap,
                            viewHeight / 2 - iconBitmap.getHeight() / 2 - baselineOffset - iconOffsetY,
                            iconPaint);
                }
            }
        }
    }

    private float getUnitXOffset() {

        if (textBounds != null) {
            numberPaint.getTextBounds("1", 0, 1, textBounds);
        }

        // The number's width is divided by 2.4, not 2, so the group shifts slightly right. For
        // example, width 400, number width 120 and iconGap 20 give 200 + 50 + 10 = 260, so the
        // number spans 140 to 260.
        return viewWidth / 2 + numberPaint.measureText(numberText) / 2.4f + iconGap / 2;

    }

    /**
     * Shaders use absolute y positions, so any height change needs new gradients.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        updateNumberShader();
        updateUnitShader();
    }

    protected float unitXOffset = 0f;

}
