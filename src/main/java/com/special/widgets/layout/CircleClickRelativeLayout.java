/*
 * Adds touch feedback to a RelativeLayout by handing work to a TouchRipple helper. The constructor
 * makes the layout draw and stay clickable. After that, size changes, consumed touch events and
 * each onDraw canvas are passed to the helper, and click listeners are stored in the helper
 * instead of the view. Radius changes reported by the helper are forwarded to onCircleProgress, a
 * hook that subclasses can override.
 */
package com.special.widgets.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.special.widgets.view.TouchRipple;

public class CircleClickRelativeLayout extends RelativeLayout {

	private TouchRipple clickHelper;

	public CircleClickRelativeLayout(Context context) {
		this(context, null);
	}

    public CircleClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the helper would never receive a canvas.
        setWillNotDraw(false);
        clickHelper = new TouchRipple(this, true) {
            @Override
            protected void onRadiusChanged(float radius) {
                CircleClickRelativeLayout.this.onCircleProgress(radius);
            }
        };
        clickHelper.setDurations(180L, 100L, 600L, 350L);
        // 保持可点击，实际的点击回调交给 clickHelper
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && w > 0) {
			if (clickHelper != null) {
				// The helper takes height first, then width, and zero sizes are never passed to
				// it.
				clickHelper.setSize(h, w);
			}
		}
	}

	protected void onCircleProgress(float radius) {
		
	}
	public TouchRipple getCircleHelper(){
		return clickHelper;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = super.onTouchEvent(event);
		// Only events the view itself consumed are forwarded, so the helper sees nothing while the
		// layout is disabled or unclickable.
		if (flag)
			clickHelper.onTouchEvent(event);
		return flag;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		clickHelper.setClickListener(listener);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		clickHelper.draw(canvas);
	}

	public OnClickListener getOnClickListener() {
		return clickHelper.getClickListener();
	}
}
