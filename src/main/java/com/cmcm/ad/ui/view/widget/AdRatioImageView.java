/*
 * An ImageView whose height is fixed from its width by an XML ratio attribute, and which can
 * stroke a border around a loaded image. The constructor reads the ratio, border width and border
 * color from the AdImageRatioLayout styleable. onMeasure applies the ratio and onDraw uses the
 * border paint.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.ad.R;

/**
 * 限制长宽比的ImageView, 并且可以设置border
 */
public class AdRatioImageView extends ImageView {

    /**
     * Width divided by height; it defaults to 2 when the attribute is missing.
     */
    private final float ratio;
    private final int borderColor;
    private final int borderWidth;

    /**
     * Created only when borderWidth > 0, and onDraw checks the same condition before using it, so
     * it is never used while null.
     */
    private Paint borderPaint;

    public AdRatioImageView(Context context) {
        this(context, null);
    }

    public AdRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdImageRatioLayout);
        ratio = array.getFloat(R.styleable.AdImageRatioLayout_ad_ratio, 2.f);
        borderWidth = array.getDimensionPixelSize(R.styleable.AdImageRatioLayout_ad_border_width, 0);
        borderColor = array.getColor(R.styleable.AdImageRatioLayout_ad_border_color, 0xffffffff);
        if (borderWidth > 0) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec =  heightMeasureSpec;
        if(ratio > 0){
            // Replaces the parent's height spec with an exact height of width / ratio. For
            // example, a width of 300 with the default ratio 2 gives exactly 150, while a ratio of
            // zero or less keeps the parent's height spec.
            spec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Anything thrown while drawing the image is printed and swallowed, so the border step
        // below still runs.
        try {
            super.onDraw(canvas);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (getDrawable() != null && borderWidth > 0) {
            // The stroke is centered on the rectangle's edge, so insetting by half its width keeps
            // it inside the view: a width of 4 gives an offset of 2 and a stroke spanning 0 to 4
            // px.
            int offset = borderWidth / 2;
            canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, borderPaint);
        }
    }
}
