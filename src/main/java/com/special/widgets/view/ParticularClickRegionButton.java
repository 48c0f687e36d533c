/*
 * A button that reacts only to touches starting in the middle five sevenths of its width. A down
 * in either outer seventh is claimed and sets a flag, so every later event of that gesture is
 * swallowed until up or cancel clears it.
 */
package com.special.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.MotionEventCompat;

public class ParticularClickRegionButton extends AppCompatButton {

    private boolean consuming = false;

    public ParticularClickRegionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticularClickRegionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticularClickRegionButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action = MotionEventCompat.getActionMasked(e);
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // 只有中间区域响应点击，左右各1/7的区域被吞掉
                double x = e.getX();
                // Example: with width 700, x below 100 or above 600 is swallowed.
                if (x < getWidth() / 7.0 || x > ((6 * getWidth()) / 7.0)) {
                    consuming = true;
                    // Returning true keeps the rest of the gesture coming to this view, so those
                    // events can be swallowed too.
                    return true;
                }
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (consuming) {
                    // Clearing the flag here lets the next gesture be judged afresh by its own
                    // down.
                    consuming = false;
                    return true;
                }
                return super.onTouchEvent(e);
            default:
                if (consuming) {
                    return true;
                }
                return super.onTouchEvent(e);
        }
    }
}
