/*
 * Image button that draws a touch ripple over its image through a TouchRippleHelper. The helper
 * receives the button's size, the touch events the button handles, its colors and the click
 * listener. The ripple is drawn only after the first touch, and click listeners go to the helper
 * rather than to the View itself.
 */
package com.special.widgets.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageButton;

import com.special.widgets.ripple.TouchRippleHelper;

public class CircleImageButton extends AppCompatImageButton {
    private TouchRippleHelper rippleHelper;
    private boolean touched = false;

    public CircleImageButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.init();
        this.setClickable(true);
    }

    public CircleImageButton(Context context) {
        this(context, null);
    }

    public CircleImageButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void init() {
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.rippleHelper = new TouchRippleHelper(this, true);
        // Both colors carry alpha 0x0c, so setColors passes an alpha range of (12, 0, 12, 12).
        this.setColors(0x0cffffff, 0x0cffffff);
        this.rippleHelper.setDurations(180L, 100L, 600L, 350L);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero or negative sizes are skipped; the helper gets height before width.
        if(h <= 0 || w <= 0 || this.rippleHelper == null) {
            return;
        }
        this.rippleHelper.setSize(h, w);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Set before dispatch so that the next onDraw starts drawing the ripple; nothing resets
        // it.
        this.touched = true;
        boolean handled = super.onTouchEvent(event);
        if(handled) {
            // The helper sees an event only when the button consumed it; setClickable(true) in the
            // constructor makes that the usual case.
            this.rippleHelper.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // A listener that arrives before init has created the helper is dropped.
        if(this.rippleHelper == null) {
            return;
        }
        this.rippleHelper.setOnTapListener(listener);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if(this.rippleHelper == null) {
            return;
        }
        if(this.touched) {
            this.rippleHelper.drawRipple(canvas);
        }
    }

    /**
     * Set the colors for the effect; the alpha range is derived from their alpha channels.
     *
     * @param fillColor   The fill color.
     * @param rippleColor The color of the ripple.
     */
    public void setColors(@ColorInt int fillColor, @ColorInt int rippleColor) {
        if(this.rippleHelper == null) {
            return;
        }
        this.rippleHelper.setColors(fillColor, rippleColor);
        // Alpha range arguments in order: ripple alpha, 0, fill alpha, fill alpha.
        this.rippleHelper.setAlphaRange(extractAlpha(rippleColor), 0, extractAlpha(fillColor), extractAlpha(fillColor));
    }

    private static int extractAlpha(int color) {
        // Masks the top byte and shifts unsigned, so an opaque color such as 0xff000000, a
        // negative int, yields 255 rather than a negative value.
        return (color & 0xff000000) >>> 24;
    }
}
