/*
 * A list-row root layout that configures the inherited RippleHelper and draws it over its
 * children. Both constructors call initRipple. initRipple sets the colors and alpha ranges,
 * switches ripple drawing from onDraw to dispatchDraw, and applies an 8 dp horizontal padding.
 * onSizeChanged passes that padding, then the new size, to the ripple so its bounds and radius
 * follow the view. dispatchDraw paints the children and then the ripple, so the effect shows on
 * top of the row content.
 */
package com.cm.content.onews.ui.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.special.news.channel.AppEnvUtils;
import com.special.utils.ScreenUtils;

public class NewsItemRootLayout extends RectClickRelativeLayout
{
    /**
     * Gates the ripple drawn in dispatchDraw. Touch handling in the parent class still runs when
     * this is false.
     */
    private boolean rippleEnabled = true;

    public NewsItemRootLayout(Context context)
    {
        super(context);
        initRipple();
    }

    public NewsItemRootLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initRipple();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Padding is handed over before setSize because setSize builds the ripple's touch bounds
        // from the padding fields. Skipped when either side is 0 or no ripple exists.
        if ((h > 0) && (w > 0) && (this.ripple != null))
        {
            ripple.setPadding(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            ripple.setSize(h, w);
        }
    }

    /**
     * 自定义ripple效果，设置ripple背景颜色和ripple效果颜色
     */
    public void setRippleColors(int backgroundColor, int rippleColor)
    {
        if (ripple != null)
        {
            ripple.setColors(backgroundColor, rippleColor);
        }
    }

    @Override
    public void setAlphaRanges(int rippleAlphaFrom, int rippleAlphaTo, int backgroundAlphaFrom, int backgroundAlphaTo)
    {
        if (ripple != null)
        {
            ripple.setAlphaRanges(rippleAlphaFrom, rippleAlphaTo, backgroundAlphaFrom, backgroundAlphaTo);
        }
    }

    private void initRipple() {
        // The colors and alpha values go straight to RippleHelper. setIsDispatchDraw(true) makes
        // the parent's onDraw skip the ripple, so it is drawn only once, in dispatchDraw.
        setRippleColors(328965,328965);
        setAlphaRanges(18,0,4,5);
        setIsDispatchDraw(true);
        // The padding uses the application context from AppEnvUtils rather than this view's
        // context.
        int margin = ScreenUtils.dipToPx(AppEnvUtils.getAppContext(),8.0F);
        setPadding(margin,0,margin,0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try{
            super.dispatchDraw(canvas);
            // The ripple is painted after super.dispatchDraw so it lies over the children. Any
            // exception during drawing is caught and printed rather than propagated.
            if (ripple!=null && rippleEnabled) {
                ripple.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
       super.onDetachedFromWindow();
    }
}
