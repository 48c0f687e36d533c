/*
 * A RelativeLayout that draws a touch ripple through a TouchRippleHelper and hands click listeners
 * to that helper instead of the view. Touches reach the helper only when the normal RelativeLayout
 * handling accepts them. The helper draws in onDraw after the layout's own content.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CircleClickRelativeLayout extends RelativeLayout {

    private TouchRippleHelper circleHelper = null;

    public CircleClickRelativeLayout(Context context) {
        this(context, null);
    }

    public CircleClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw run so the helper can
        // draw.
        setWillNotDraw(false);
        circleHelper = new TouchRippleHelper(this, true) {
            @Override
            protected void onRadiusChanged(float radius) {
                // Forwards the helper's radius updates to onCircleProgress, which subclasses can
                // override.
                CircleClickRelativeLayout.this.onCircleProgress(radius);
            }
        };
        circleHelper.setTiming(180L, 100L, 600L, 350L);
        // A no-op listener set on the superclass makes the layout clickable, so super.onTouchEvent
        // returns true and touches reach the helper. The caller's listener is stored by the
        // overridden setOnClickListener instead.
        super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        if(h > 0 && w > 0){
        	if(circleHelper != null){
        		// The helper takes height first, then width, and is only given a size when both
        		// are positive.
        		circleHelper.setSize(h, w);
        	}
        }
    }

    protected void onCircleProgress(float progress){
    	// do nothing
    }
    
    public TouchRippleHelper getCircleHelper() {
		return circleHelper;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean res = super.onTouchEvent(event);
    	// Only events that RelativeLayout handled are passed on to the helper.
    	if(res){
    		circleHelper.handleTouch(event);
        }
    	return res;
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
    	circleHelper.setClickListener(l);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        circleHelper.draw(canvas);
    }

    public OnClickListener getOnClickListener() {
    	return circleHelper.getClickListener();
    }
    
}
