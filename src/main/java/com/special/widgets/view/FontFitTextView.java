/*
 * Shrinks the text on narrow screens so one string fits the view's width. On construction, a
 * screen narrower than 3 inches counts as small; for example, 1080 px at 420 xdpi is about 2.57
 * inches. On larger screens the view is capped at 200 dp wide and is never resized. On small
 * screens, a text change or a width change runs the fitting pass, which lowers the size one pixel
 * at a time until the text fits or the minimum is reached.
 */
package com.special.widgets.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.widgets.utils.DimensionUtils;

public class FontFitTextView extends AppCompatTextView {

    private boolean smallScreen = true;

    private Context context = null;

    private boolean fitting = false;

    private float minTextSize;

    private TextPaint textPaint;

    public FontFitTextView(Context context) {
        super(context);
        init(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        textPaint = new TextPaint();
        textPaint.set(this.getPaint());
        // The default floor is 10 sp, converted to pixels so that it can be compared with
        // getTextSize().
        minTextSize = DimensionUtils.spToPx(this.context, 10.0f);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        smallScreen = (metrics.widthPixels / metrics.xdpi) < 3.0f;
        if (!smallScreen) {
            setMaxWidth(DimensionUtils.dipToPx(this.context, 200.0f));
        }
    }

    private void fitText(String text, int controlWidth) {
        if (smallScreen && controlWidth > 0) {
            if (fitting) {
                return;
            }
            fitting = true;
            // Compound padding also counts space taken by compound drawables, so only the width
            // left for the glyphs is targeted.
            int targetWidth = controlWidth - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
            float textSize = getTextSize();
            textPaint.setTextSize(textSize);
            super.setEllipsize(null);

            // Example: size 22 px, floor 20 px, and text still too wide. 21 is measured, then 20
            // reaches the floor, which clamps it and turns on end ellipsis without measuring
            // again.
            while (textSize > minTextSize && textPaint.measureText(text) >= targetWidth) {
                textSize -= 1.0f;
                if (textSize <= minTextSize) {
                    textSize = minTextSize;
                    super.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                }
                textPaint.setTextSize(textSize);
            }
            this.getPaint().setTextSize(textSize);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Before layout getWidth() is 0, so fitText does nothing until onSizeChanged supplies a
        // width.
        fitText(text.toString(), getWidth());
    }


    @Override
    protected void onSizeChanged(int controlWidth, int controlHeight, int oldWidth, int oldHeight) {
        if (controlWidth != oldWidth) {
            fitText(this.getText().toString(), controlWidth);
        }
    }

    /**
     * The value is stored as pixels and compared directly with the pixel text size.
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }
}
