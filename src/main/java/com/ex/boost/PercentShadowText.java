/*
 * Draws a large number with a smaller unit to its right and an optional extra line below, each
 * optionally preceded by a drop-shadow copy. Text sizes are not fixed. On the first layout with a
 * non-zero size, a global-layout listener derives maxTextSize from the smaller view dimension
 * times scaleSize, and setMaxTextSize scales every paint from it. Scale setters and flags
 * therefore need to run before that first layout to take effect. onDraw then places all three
 * pieces around one horizontal anchor from getUnitXOffset and the view's vertical centre.
 */
package com.ex.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.special.font.FontCache;

public class PercentShadowText extends View {

    private boolean noShaderNumber;
    private boolean noShadowUnit;
    private boolean noShadowNumber;
    /**
     * True by default, so the unit paint gets no shader unless this is changed before sizing.
     */
    private boolean noShaderUnit = true;

    public PercentShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setNumber(String num) {
        this.number = num;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setExtra(String extra) {
        this.extra = extra;
        invalidate();
    }

    /**
     * Only the first positive size is kept, and later calls return early. With maxTextSize 100 and
     * the default scales, the unit text is 33.3 and the extra text 20. The number shadow radius is
     * 100*3/51, about 5.9, and the unit shadow radius is 100/45, about 2.2. The blur is capped at
     * 25, while the downward offset uses the uncapped radius.
     */
    public void setMaxTextSize(int size) {
        if (maxTextSize > 0) {
            return;
        }
        this.maxTextSize = size;

        numberPaint.setTextSize(maxTextSize);
        numberShadowPaint.setTextSize(maxTextSize);
        unitPaint.setTextSize(maxTextSize * scalePercent);
        unitShadowPaint.setTextSize(maxTextSize * scalePercent);
        extraPaint.setTextSize(maxTextSize * scaleExtra);

        float shadowRadius = maxTextSize * numberShadowRatio;
        numberShadowPaint.setShadowLayer(Math.min(shadowRadius, 25), 0, shadowRadius, 0x4F000000);

        shadowRadius = maxTextSize * unitShadowRatio;
        unitShadowPaint.setShadowLayer(Math.min(shadowRadius, 25), 0, shadowRadius, 0x4F000000);

        textBounds = new Rect();
        numberPaint.getTextBounds("1", 0, 1, textBounds);

        applyNumberShader();
        applyUnitShader();

        invalidate();
    }

    /**
     * Values outside 0..1 are ignored silently. scaleSize is read only in the first-layout
     * listener.
     */
    public void setScaleSize(float scaleSize) {
        if (Float.compare(scaleSize, 0) >= 0 && Float.compare(scaleSize, 1) <= 0) {
            this.scaleSize = scaleSize;
        }
    }

    public void setScalePercent(float scalePercent) {
        if (Float.compare(scalePercent, 0) >= 0 && Float.compare(scalePercent, 1) <= 0) {
            this.scalePercent = scalePercent;
        }
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public void setScaleExtra(float scaleExtra) {
        if (Float.compare(scaleExtra, 0) >= 0 && Float.compare(scaleExtra, 1) <= 0) {
            this.scaleExtra = scaleExtra;
        }
    }

    /**
     * The no-shader flags are read only by applyNumberShader and applyUnitShader, which run during
     * setMaxTextSize and the first sizing layout.
     */
    public void setNoShaderNumber(boolean noShaderNumber) {
        this.noShaderNumber = noShaderNumber;
    }

    public void setNoShaderUnit(boolean noShaderUnit) {
        this.noShaderUnit = noShaderUnit;
    }

    public void setNoShadowUnit(boolean noShadowUnit) {
        this.noShadowUnit = noShadowUnit;
    }

    public void setNoShadowNumber(boolean noShadowNumber) {
        this.noShadowNumber = noShadowNumber;
    }

    public String getNumber() {
        return number;
    }

    public float getUnitTextSize() {
        return unitPaint.getTextSize();
    }

    public String getUnit() {
        return unit;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The order of the draw calls matters only for overlap; each piece computes its own position
     * from the shared anchor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawNumber(canvas);
        drawUnit(canvas);
        drawExtra(canvas);
    }

    private void initPaints() {
        Typeface typeface = FontCache.getTypeface(getContext(), R.string.font_cm_main_percent);
        Typeface typeface2 = FontCache.getTypeface(getContext(), R.string.font_unit);
        numberPaint = new Paint();
        numberPaint.setColor(0xFFFFFFFF);
        numberPaint.setAntiAlias(true);
        numberPaint.setTypeface(typeface);

        numberShadowPaint = new Paint();
        numberShadowPaint.setColor(0xFF2C5AA9);
        numberShadowPaint.setAntiAlias(true);
        numberShadowPaint.setTypeface(typeface);

        unitPaint = new Paint();
        unitPaint.setColor(0xFFFFFFFF);
        unitPaint.setAntiAlias(true);
        unitPaint.setTypeface(typeface2);

        unitShadowPaint = new Paint();
        unitShadowPaint.setColor(0xFF2C5AA9);
        unitShadowPaint.setAntiAlias(true);
        unitShadowPaint.setTypeface(typeface2);

        extraPaint = new Paint();
        extraPaint.setColor(0xFFFFFFFF);
        extraPaint.setAntiAlias(true);

        // Runs on each layout until viewWidth is non-zero. It records the size then and, when both
        // dimensions are positive, detaches itself and sizes the text. Because viewWidth is
        // recorded before the height check, a layout with a width but zero height ends further
        // attempts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (viewWidth > 0) {
                    return;
                }
                viewWidth = getWidth();
                viewHeight = getHeight();
                if (Float.compare(scaleSize, 0) >= 0 && Float.compare(scaleSize, 1) <= 0) {
                    if (viewWidth > 0 && viewHeight > 0) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // For example, a 300x200 view with scaleSize 0.5 gives maxTextSize 100.
                        setMaxTextSize((int) (Math.min(viewWidth, viewHeight) * scaleSize));
                        applyNumberShader();
                        applyUnitShader();
                        invalidate();
                    }
                }
            }
        });
    }

    private void applyNumberShader() {
        if (noShaderNumber) {
            numberPaint.setShader(null);
            return;
        }
        numberPaint.descent();
        numberPaint.ascent();
        numberPaint.descent();

        Rect bounds = new Rect();
        numberPaint.getTextBounds("1", 0, 1, bounds);
    }

    private void applyUnitShader() {
        if (noShaderUnit) {
            unitPaint.setShader(null);
            return;
        }
        unitPaint.descent();
        unitPaint.ascent();
        unitPaint.descent();

        Rect bounds = new Rect();
        unitPaint.getTextBounds("%", 0, 1, bounds);
    }

    /**
     * The number is right-aligned so that it ends at the unit anchor. offsetY is half the
     * ascent-to-descent height minus descent, which puts the middle of the glyph box on
     * viewHeight/2. The shadow copy is drawn first at the same spot, so the white text covers it
     * and only the shifted shadow shows.
     */
    private void drawNumber(Canvas canvas) {
        if (!TextUtils.isEmpty(number)) {
            float offsetY = (numberPaint.descent()
                    - numberPaint.ascent()) / 2 - numberPaint.descent();
            float baseX = numberPaint.measureText(number);
            if (!noShadowNumber) {
                canvas.drawText(number, getUnitXOffset() - baseX,
                        viewHeight / 2 + offsetY,
                        numberShadowPaint);
            }
            canvas.drawText(number, getUnitXOffset() - baseX,
                    viewHeight / 2 + offsetY,
                    numberPaint);
        }
    }

    private void drawUnit(Canvas canvas) {
        if (!TextUtils.isEmpty(unit)) {
            float offsetY = (unitPaint.descent()
                    - unitPaint.ascent()) / 2 - unitPaint.descent();
            if (!noShadowUnit) {
                // The unit is lifted by 22% of maxTextSize so it sits toward the top of the
                // number, for example 22 px at size 100.
                canvas.drawText(unit, getUnitXOffset(),
                        viewHeight / 2 + offsetY - (maxTextSize / 100 * 22),
                        unitShadowPaint);
            }
            canvas.drawText(unit, getUnitXOffset(),
                    viewHeight / 2 + offsetY - (maxTextSize / 100 * 22),
                    unitPaint);
        }
    }

    private void drawExtra(Canvas canvas) {
        if (!TextUtils.isEmpty(extra)) {
            float aboveDescent = (extraPaint.descent()
                    - extraPaint.ascent()) / 2 - extraPaint.descent();
            // The extra line sits maxTextSize*11/36 below centre, about 30.6 px at size 100, and
            // starts at the same anchor as the unit.
            canvas.drawText(extra, getUnitXOffset(), viewHeight / 2 + aboveDescent + (maxTextSize * 11 / 36), extraPaint);
        }
    }

    /**
     * The anchor is the view's horizontal middle plus the number's width divided by 2.4. With
     * width 300 and a number 120 wide, this gives 200, so the number spans 80 to 200 and the unit
     * starts at 200.
     */
    private float getUnitXOffset() {
        if (textBounds != null) {
            numberPaint.getTextBounds("1", 0, 1, textBounds);
        }
        return viewWidth / 2 + numberPaint.measureText(getNumber()) / 2.4f;
    }

    /**
     * Protected so the subclass can repeat the same vertical centring when reporting screen
     * positions.
     */
    protected Paint numberPaint;
    private Paint numberShadowPaint;
    protected Paint unitPaint;
    private Paint unitShadowPaint;
    protected Paint extraPaint;


    private Rect textBounds;
    private int[] shaders = new int[]{
        0xC0FFFFFF, 0x9FFFFFFF,
        0x98FFFFFF, 0xA5FFFFFF,
        0xB3FFFFFF, 0xBEFFFFFF,
        0xCCFFFFFF, 0xD8FFFFFF,
        0xE5FFFFFF, 0xFFFFFFFF
    };
    private float[] colorPositions = new float[]{
        0f, 0.05f
        , 0.3f, 0.4f
        , 0.5f, 0.6f
        , 0.7f, 0.8f
        , 0.9f, 1f
    };
    private float viewWidth = 0f;
    protected float viewHeight = 0f;
    private String number = "";
    private String unit = "";
    private String extra = "";
    protected float maxTextSize = 0f;
    private float scaleSize = 0f;
    /**
     * Scales relative to maxTextSize: the unit is one third and the extra line one fifth. The two
     * shadow ratios set radius and offset.
     */
    private float scalePercent = 1f / 3;
    private float scaleExtra = 1f / 5;
    private float numberShadowRatio = 3f / 51;
    private float unitShadowRatio = 1f / 45;
    private int counter = 0;
    private boolean pendingFlag = false;

}
