/*
 * Text view that keeps a marquee scrolling endlessly without real focus. TextView runs a marquee
 * only while focused, so isFocused always reports true, focus-loss callbacks are swallowed, and
 * the repeat limit of -1 means repeat forever.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自定义跑马灯
 */
public class CustomMarqueeTextView extends AppCompatTextView {
	public CustomMarqueeTextView(Context context) {
		super(context);
		this.initMarquee();
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initMarquee();
	}
	
	public CustomMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initMarquee();
	}
	
	private void initMarquee() {
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only gains reach super, so losing focus does not stop the scroll.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
	
	/**
	 * Replaces the endless default; -1 restores it.
	 */
	public void setLimit(int limit) {
		setMarqueeRepeatLimit(limit);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
}
