/*
 * A RelativeLayout that routes touches and click handling through a RippleHelper and paints its
 * ripple. The constructor creates the helper in round mode and makes the view clickable with an
 * empty listener, so the framework reports touches as consumed. onTouchEvent forwards each
 * consumed event to the helper. The overridden setOnClickListener stores the listener in the
 * helper, which calls it once its ripple has started to fade. onSizeChanged passes the view's size
 * to the helper. onDraw paints the ripple unless setIsDispatchDraw(true) has moved that job
 * elsewhere.
 */
package com.cm.content.onews.ui.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 内容卡片类View，给较为规整的矩形View增加ripple效果
 */
public class RectClickRelativeLayout extends RelativeLayout
{

    /**
     * Created in the constructor and never reassigned in this class. onTouchEvent,
     * setOnClickListener, onDraw and setAlphaRanges use it without a null check.
     */
    public RippleHelper ripple = null;
    protected boolean handleTouchEvents = true;
    private boolean skipRippleDraw = false;

    public RectClickRelativeLayout(Context context)
    {
        // Delegates with null attributes so both constructors share the same setup.
        this(context, null);
    }

    public RectClickRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A ViewGroup skips onDraw by default, and the ripple here is painted from onDraw.
        setWillNotDraw(false);
        // false selects the round ripple, whose radius is half the view's diagonal.
        ripple = new RippleHelper(this, false);
        ripple.enableImmediateRelease();

        // Goes to the superclass directly because this class's own setOnClickListener only stores
        // the listener in the helper. Any click listener makes the view clickable, so
        // super.onTouchEvent returns true for its touches.
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
            }
        });
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((h > 0) && (w > 0))
        {
            if (this.ripple != null)
            {
                ripple.setSize(h, w);
            }
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean eventConsumed = super.onTouchEvent(event);
        // Only events the framework consumed reach the ripple. handleTouchEvents can switch this
        // forwarding off for subclasses.
        if (handleTouchEvents && eventConsumed) {
            ripple.handleTouch(event);
        }
        return eventConsumed;
    }

    public void setOnClickListener(OnClickListener l)
    {
        // The framework's own listener stays the empty one from the constructor. The given
        // listener is called later by RippleHelper from its main-thread handler.
        ripple.setClickListener(l);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When skipRippleDraw is true, a subclass is expected to draw the ripple itself, as
        // NewsItemRootLayout does in dispatchDraw.
        if (!skipRippleDraw) {
            ripple.draw(canvas);
        }
    }

    public void setIsDispatchDraw(boolean isDraw) {
        // Passing true turns off the ripple drawing in onDraw.
        skipRippleDraw = isDraw;

    }

    public void setAlphaRanges(int rippleAlphaFrom, int rippleAlphaTo, int backgroundAlphaFrom, int backgroundAlphaTo)
    {
        ripple.setAlphaRanges(rippleAlphaFrom, rippleAlphaTo, backgroundAlphaFrom, backgroundAlphaTo);
    }
}
