/*
 * Draws a number whose right edge sits on a shared x position, a unit and an optional extra line
 * that start at that position, and an optional bitmap behind the number. Text sizes come from
 * maxTextSize unless a size setter has fixed them. The vertical gradients for the number and the
 * unit are rebuilt from the view height whenever the size, the max text size or the shader flag
 * changes. onDraw computes unitXOffset once and then draws the bitmap, number, unit and extra in
 * that order, all anchored to that value.
 */
package com.special.widgets.view;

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

/**
 * 数字和单位的显示样式,带有背景
 */
public class ShadowText extends View {
    /**
     * Extra upward shift of the background bitmap, subtracted from its top y.
     */
    protected float bitmapOffset;
    protected Paint bitmapPaint = null;
    protected Paint numberPaint, extraPaint;
    private Paint unitPaint;
    private Rect digitBounds;
    private Bitmap bitmap = null;
    private String number = "";
    private String unit = "";
    private String extra = "";
    /**
     * Cached view size, 0 until the first layout or size change; setHeight can overwrite the
     * height without a redraw.
     */
    protected float viewWidth = 0, viewHeight = 0;
    protected float maxTextSize = 0;
    /**
     * verticalGap is subtracted from the baselines of all three texts and from the bitmap top;
     * horizontalGap widens the number-to-unit offset and pushes the bitmap further left.
     */
    protected float verticalGap = 0, horizontalGap = 0, extraSpacing = 0;
    /**
     * Once a specific size setter has run, setMaxTextSize stops overwriting that paint's size.
     */
    private boolean numberTextSizeSet = false, unitTextSizeSet = false, extraTextSizeSet = false;
    private boolean needShader = true;
    /**
     * Paired with gradientPositions; LinearGradient requires both arrays to have the same length.
     */
    private int[] colors = new int[]{0xC0FFFFFF, 0x9FFFFFFF, 0x98FFFFFF, 0xA5FFFFFF, 0xB3FFFFFF, 0xBEFFFFFF, 0xCCFFFFFF, 0xD8FFFFFF, 0xE5FFFFFF, 0xFFFFFFFF};
    private float[] gradientPositions = new float[]{0.0f, 0.05f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    protected float unitXOffset = 0;

    public ShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setNumber(String number) {
        this.number = number;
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


    protected void setNumberWithOutInvalidate(String number) {
        this.number = number;
    }

    protected void setUnitWithOutInvalidate(String unit) {
        this.unit = unit;
    }

    /**
     * Derives default sizes from one value, e.g. 90 gives number 90, unit 30 and extra 18, then
     * rebuilds both shaders so the gradients match the new glyph heights.
     */
    public void setMaxTextSize(int textSize) {
        maxTextSize = textSize;
        if (!numberTextSizeSet) {
            numberPaint.setTextSize(maxTextSize);
        }
        if (!unitTextSizeSet) {
            unitPaint.setTextSize(maxTextSize / 3.0f);
        }
        if(!extraTextSizeSet){
            extraPaint.setTextSize(maxTextSize / 5.0f);
        }
        digitBounds = new Rect();
        numberPaint.getTextBounds("1", 0, 1, digitBounds);
        updateNumberShader();
        updateUnitShader();
        invalidate();
    }

    public void setHeight(float height) {
        viewHeight = height;
    }

    public String getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }

    public String getExtra(){
        return extra;
    }

    /**
     * The explicit size setters neither rebuild shaders nor invalidate, so the gradient keeps the
     * old glyph height until the next shader rebuild.
     */
    public void setUnitTextSize(int textSize) {
        unitTextSizeSet = true;
        unitPaint.setTextSize(textSize);
    }

    public void setExtraTextSize(int textSize){
        extraTextSizeSet = true;
        extraPaint.setTextSize(textSize);
    }

    public void setNumberTextSize(int textSize){
        numberTextSizeSet = true;
        numberPaint.setTextSize(textSize);
    }

    private void initPaints() {
        // Typeface.createFromAsset throws if an asset is absent, so both font files must ship with
        // the app or construction fails.
        Typeface numberFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/cm_main_percent.ttf");
        Typeface unitFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/unit.ttf");
        numberPaint = new Paint();
        numberPaint.setColor(Color.WHITE);
        numberPaint.setAntiAlias(true);
        numberPaint.setTypeface(numberFont);
        unitPaint = new Paint();
        unitPaint.setColor(Color.WHITE);
        unitPaint.setAntiAlias(true);
        unitPaint.setTypeface(unitFont);
        extraPaint = new Paint();
        extraPaint.setColor(Color.parseColor("#ADBBD9"));
        extraPaint.setAntiAlias(true);
        // Picks up the size after the first layout, then removes itself so later layouts don't
        // rebuild the shaders again.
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
     * Takes effect only at the next shader rebuild (setMaxTextSize, setNeedShader, a size change
     * or the first layout).
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }


    private void updateUnitShader() {
        if (needShader) {
            // Half the line height minus descent is the shift that vertically centres the text on
            // viewHeight/2, e.g. ascent -30 and descent 8 give 38/2 - 8 = 11. The gradient is
            // raised by 22% of maxTextSize to match drawUnit and spans the height of "%".
            float backgroundYOffset = (unitPaint.descent() - unitPaint.ascent()) / 2.0f - unitPaint.descent();
            Rect mDigitBounds = new Rect();
            unitPaint.getTextBounds("%", 0, 1, mDigitBounds);
            unitPaint.setShader(new LinearGradient(0, viewHeight / 2.0f + backgroundYOffset - maxTextSize / 100.0f * 22, 0, viewHeight / 2.0f + backgroundYOffset - maxTextSize / 100.0f * 22 - mDigitBounds.height(), colors, gradientPositions, Shader.TileMode.CLAMP));
        } else {
            unitPaint.setShader(null);
        }
    }

    private void updateNumberShader() {
        if (needShader) {
            // The gradient starts at the centred baseline with colors[0] and ends one "1"-glyph
            // height above it; CLAMP repeats the end colours beyond that span.
            float backgroundYOffset = (numberPaint.descent() - numberPaint.ascent()) / 2.0f - numberPaint.descent();
            Rect mDigitBounds = new Rect();
            numberPaint.getTextBounds("1", 0, 1, mDigitBounds);
            numberPaint.setShader(new LinearGradient(0, viewHeight / 2.0f + backgroundYOffset, 0, viewHeight / 2.0f + backgroundYOffset - mDigitBounds.height(), colors, gradientPositions, Shader.TileMode.CLAMP));
        } else {
            numberPaint.setShader(null);
        }
    }

    public void setNeedShader(boolean needShader) {
        this.needShader = needShader;
        updateUnitShader();
        updateNumberShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Computed before any drawing so the bitmap, number, unit and extra all share the same
        // anchor.
        unitXOffset = getUnitXOffset();
        drawBackgroundBitmap(canvas);
        drawNumber(canvas);
        drawUnit(canvas);
        drawExtra(canvas);
    }

    private void drawExtra(Canvas canvas) {
        float verticalOffset;
        if (!TextUtils.isEmpty(extra)) {
            verticalOffset = extraPaint.descent() - extraPaint.ascent();
            verticalOffset = verticalOffset / 2.0f - extraPaint.descent() - verticalGap;
            // The extra text sits 11/36 of maxTextSize below the centred baseline, e.g. 72 gives
            // 22 px.
            canvas.drawText(extra, unitXOffset, viewHeight / 2.0f + verticalOffset + maxTextSize * 11.0f / 36.0f, extraPaint);
        }
    }

    private void drawUnit(Canvas canvas) {
        if (!TextUtils.isEmpty(unit)) {
            float verticalOffset = unitPaint.descent() - unitPaint.ascent();
            verticalOffset = verticalOffset / 2.0f - unitPaint.descent() - verticalGap;
            // The unit is raised by 22% of maxTextSize above the centred baseline, e.g. 100 gives
            // 22 px.
            canvas.drawText(unit, unitXOffset, viewHeight / 2.0f + verticalOffset - maxTextSize / 100.0f * 22, unitPaint);
        }
    }

    private void drawNumber(Canvas canvas) {
        if (!TextUtils.isEmpty(number)) {
            float verticalOffset = numberPaint.descent() - numberPaint.ascent();
            verticalOffset = verticalOffset / 2.0f - numberPaint.descent() - verticalGap;
            float numberWidth = numberPaint.measureText(number);
            // Starting at unitXOffset minus the measured width makes the number end exactly where
            // the unit begins.
            canvas.drawText(number, unitXOffset - numberWidth, viewHeight / 2.0f + verticalOffset, numberPaint);
        }
    }

    private void drawBackgroundBitmap(Canvas canvas) {
        // Drawn only when bitmapPaint and bitmap are set and number is non-empty.
        if (bitmapPaint != null && bitmap != null && !TextUtils.isEmpty(number)) {
            float numberWidth = numberPaint.measureText(number);
            // Integer division before widening to float, so odd heights round down.
            float bitmapHalfHeight = bitmap.getHeight() / 2;
            // The bitmap's left edge lies horizontalGap left of the number's start.
            canvas.drawBitmap(bitmap, unitXOffset - numberWidth - horizontalGap, viewHeight / 2.0f - bitmapHalfHeight - verticalGap - bitmapOffset, bitmapPaint);
        }
    }

    private float getUnitXOffset() {
        if (digitBounds != null) {
            numberPaint.getTextBounds("1", 0, 1, digitBounds);
        }
        // Example: width 300 and a number 120 px wide give 150 + 50 = 200 with no gap, so the
        // number spans 80..200 and the unit starts at 200.
        return viewWidth / 2.0f + numberPaint.measureText(number) / 2.4f + horizontalGap / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shaders depend on viewHeight, so they are rebuilt here. This method does not call
        // invalidate.
        viewWidth = w;
        viewHeight = h;
        updateNumberShader();
        updateUnitShader();
    }
}
