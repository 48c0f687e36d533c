package com.special.widgets.view;

import android.view.MotionEvent;
import android.view.View;

import com.special.widgets.ripple.TouchRippleView;

/**
 * The touch ripple of the click layouts: TouchRippleView under the names those layouts call, and
 * it keeps the click listener so that a layout can hand it back.
 */
public class TouchRipple extends TouchRippleView {

    private View.OnClickListener clickListener;

    public TouchRipple(View view, boolean circle) {
        super(view, circle);
    }

    public void setSkipDelay() {
        setNoDelay();
    }

    public void setAlphaRange(int startAlpha, int endAlpha, int wStartAlpha, int wEndAlpha) {
        setAlphas(startAlpha, endAlpha, wStartAlpha, wEndAlpha);
    }

    public void onTouchEvent(MotionEvent event) {
        handleTouch(event);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        setOnClickListener(listener);
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
