/*
 * Plays the AnimationDrawable set as the view background while the view is attached and visible,
 * and stops it on detach or when hidden. The running flag makes repeated start or stop calls
 * no-ops.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimImageView extends AppCompatImageView {

	private boolean running = false;
	
	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimImageView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
	
	}

	private void startAnimation() {
		if (running) {
			return;
		}
		running = true;
		// The background must be an AnimationDrawable; any other drawable fails the cast, and a
		// missing one fails on start.
		AnimationDrawable aniDrawable = (AnimationDrawable) getBackground();
		aniDrawable.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	private void stopAnimation() {
		if (!running) {
			return;
		}
		running = false;
		AnimationDrawable aniDrawable = (AnimationDrawable) getBackground();
		aniDrawable.stop();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Any visibility other than VISIBLE stops the animation.
		if (visibility == VISIBLE) {
			startAnimation();
		} else {
			stopAnimation();
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
}
