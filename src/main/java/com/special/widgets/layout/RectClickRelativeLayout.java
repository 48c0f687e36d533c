/*
 * Hands touch feedback to a TouchRipple helper built with false and told to skip its delay.
 * Consumed touch events go to the helper while clickEnabled is true. Each onDraw canvas goes to it
 * unless setIsDispatchDraw(true) was called. Click listeners, colors, alpha ranges and the corner
 * radius are passed straight to it.
 */
package com.special.widgets.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.special.widgets.view.TouchRipple;

public class RectClickRelativeLayout extends RelativeLayout {

	/**
	 * Subclasses can clear this to stop forwarding touches to the helper while the view itself
	 * stays clickable.
	 */
	protected boolean clickEnabled = true;
	public TouchRipple clickHelper;
	
	private boolean skipHelperDraw = false;

	public RectClickRelativeLayout(Context context) {
		this(context, null);
	}

	public RectClickRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Needed so this ViewGroup's onDraw runs and the helper receives a canvas.
		setWillNotDraw(false);
		
		clickHelper = new TouchRipple(this, false);
		clickHelper.setSkipDelay();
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
				clickHelper.setSize(h, w);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = super.onTouchEvent(event);
		if (clickEnabled && flag)
			clickHelper.onTouchEvent(event);
		return flag;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
			// The listener is kept by the helper; View's own click slot keeps the empty listener
			// set in the constructor.
			clickHelper.setClickListener(listener);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if (!skipHelperDraw) clickHelper.draw(canvas);
	}

	/**
	 * Passing true stops onDraw from drawing the helper.
	 */
	public void setIsDispatchDraw(boolean isSkipHelperDraw){
	    this.skipHelperDraw = isSkipHelperDraw;
	}
	
	public void setHelperOffset(int backgroundColor, int touchColor) {
		// Both values go to the helper's setColors as the background and touch colors.
		clickHelper.setColors(backgroundColor, touchColor);
	}
	
	public void setHelperPadding(int fadeOutStartAlpha, int fadeOutEndAlpha,
			int fadeInStartAlpha, int fadeInEndAlpha) {
		clickHelper.setAlphaRange(fadeOutStartAlpha, fadeOutEndAlpha, fadeInStartAlpha,
				fadeInEndAlpha);
	}
	
	public void setCorner(float cornerRadius) {
		clickHelper.setCornerRadius(cornerRadius);
	}
	
	
	
}
