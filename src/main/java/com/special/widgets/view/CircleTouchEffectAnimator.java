/*
 * Wraps ViewAnimator so touches draw a RippleEffect ripple. The empty base click listener keeps
 * the view clickable, so onTouchEvent consumes events and forwards them to the helper, and onDraw
 * paints the ripple. Client click listeners are held by the helper rather than the View. Radius
 * updates reach onCircleProgress, which subclasses override.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;

import com.special.widgets.ripple.RippleEffect;

/**
 * 层布（多个可视化子控件切换显示）
 */
public class CircleTouchEffectAnimator extends ViewAnimator {
	private RippleEffect	circleHelper	= null;
	
	public CircleTouchEffectAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; without this the ripple is never painted.
		setWillNotDraw(false);
		
		circleHelper = new RippleEffect(this, true) {
			@Override
			protected void onRadiusChanged(float radius) {
				onCircleProgress(radius);
			}
		};
		circleHelper.setDurations(180L, 100L, 600L, 350L);
		
		// 
		// 给父类设置空的点击监听，使控件可点击并接收触摸事件
		// 
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public CircleTouchEffectAnimator(Context context) {
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && w > 0 && null != circleHelper) {
			// Height goes first; zero-sized layouts are ignored.
			circleHelper.setSize(h, w);
		}
	}

	public RippleEffect getCircleHelper() {
		return circleHelper;
	}

	// 
	// public @ function
	// 
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = super.onTouchEvent(ev);
		// Only consumed events reach the ripple, which holds while the base listener keeps the
		// view clickable.
		if (res) {
			circleHelper.onTouchEvent(ev);
		}
		
		return res;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is kept by the helper, leaving the empty base listener in place.
		circleHelper.setClickListener(l);
    }
	
	public OnClickListener getOnClickListener() {
		return circleHelper.getClickListener();
	}

	// 
	// protected @override
	// 

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		circleHelper.draw(canvas);
	}
	
	protected void onCircleProgress(float radius) {
	}
}
