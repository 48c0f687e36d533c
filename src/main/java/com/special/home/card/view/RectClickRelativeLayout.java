/*
 * RelativeLayout that draws a touch highlight through a TouchRippleView. Touches the layout
 * consumes are forwarded to the helper, the helper is drawn in onDraw, and click listeners are
 * handed to the helper instead of the view. The colour, alpha and corner setters pass straight
 * through to the helper.
 */
package com.special.home.card.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.special.widgets.ripple.TouchRippleView;

public class RectClickRelativeLayout extends RelativeLayout {

	public TouchRippleView rectHelper = null;
	protected boolean touchEnabled = true;
	private boolean dispatchDraw = false;

	public RectClickRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, and the helper is drawn there.
		setWillNotDraw(false);
		rectHelper = new TouchRippleView(this, false);
		rectHelper.setNoDelay();
		// A no-op listener makes the layout clickable
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	public RectClickRelativeLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are ignored, so the helper keeps its last valid size.
		if (h > 0 && w > 0 && null != rectHelper)
		{
			rectHelper.setSize(h, w);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// The helper only sees touches that the layout consumed. The no-op listener from the
		// constructor is what makes the layout consume them.
		if (touchEnabled && result)
			rectHelper.handleTouch(event);
		return result;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The view's own listener stays the constructor's no-op, and the given listener goes to
		// the helper.
		rectHelper.setOnClickListener(l);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Setting the flag to true stops onDraw from drawing the helper.
		if (!dispatchDraw) {
			rectHelper.draw(canvas);
		}
	}
	
	public void setIsDispatchDraw(boolean dispatchDraw) {
	    this.dispatchDraw = dispatchDraw;
	}

	public void setRectColors(int backgroundColor, int touchColor) {
		rectHelper.setColors(backgroundColor, touchColor);
	}
	
	public void setRectAlphas(int fadeOutStartAlpha, int fadeOutEndAlpha, int fadeInStartAlpha, int fadeInEndAlpha) {
		rectHelper.setAlphas(fadeOutStartAlpha, fadeOutEndAlpha, fadeInStartAlpha, fadeInEndAlpha);
	}

	public void setCorner(float radius) {
		rectHelper.setCornerRadius(radius);
	}
}
