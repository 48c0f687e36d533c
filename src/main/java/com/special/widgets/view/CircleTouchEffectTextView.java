/*
 * Text view that paints a RippleEffect ripple under its text. Each touch event goes to the helper
 * before normal handling, and the ripple is drawn before the text so the text stays on top. Click
 * and touch listeners are stored in the helper instead of on the View, while the empty base click
 * listener keeps it clickable.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.widgets.ripple.RippleEffect;

/**
 * 实现点击文字时的水波效果
 */
public class CircleTouchEffectTextView extends AppCompatTextView {
	private RippleEffect	circleHelper	= null;
	
	public CircleTouchEffectTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setWillNotDraw(false);
		
		circleHelper = new RippleEffect(this);
		circleHelper.setDurations(180L, 100L, 600L, 350L);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	public CircleTouchEffectTextView(Context context) {
		this(context, null);
	}

	// 
	// public @ function
	// 
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees each event, whether or not super consumes it.
		circleHelper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		circleHelper.setClickListener(l);
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		circleHelper.setTouchListener(l);
	}
	
	// 
	// protected @ override
	// 

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn first so the text is painted over the ripple.
		circleHelper.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && w > 0 && null != circleHelper) {
			circleHelper.setSize(h, w);
		}
	}
}
