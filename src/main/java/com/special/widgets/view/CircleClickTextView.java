/*
 * Gives a text view a touch ripple by passing touch events, click and touch listeners, and drawing
 * to a TouchRippleView helper. The constructor sets an empty click listener on the superclass,
 * which makes the view clickable, while the overridden listener setters hand any caller's listener
 * to the helper instead. The helper draws its effect beneath the text and is told the view's size
 * whenever that size changes.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.widgets.ripple.TouchRippleView;

public class CircleClickTextView extends AppCompatTextView {

    private  TouchRippleView touchHelper = null;

    public CircleClickTextView(Context context){
        this(context, null);
    }

    public CircleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes sure onDraw runs, so the helper's ripple is painted.
        setWillNotDraw(false);

        touchHelper = new TouchRippleView(this);
        touchHelper.setDurations(180L, 100L, 600L, 350L);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空监听，仅让控件可点击
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event before the normal TextView handling, which still decides the
        // return value.
        touchHelper.handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        touchHelper.setOnClickListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchHelper.setOnTouchListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted before the text, so the text stays on top.
        touchHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(h>0&&w>0&&touchHelper!=null){
            // Only positive sizes are passed, and the helper takes the height first, then the
            // width.
            touchHelper.setSize(h,w);
        }
    }
}
