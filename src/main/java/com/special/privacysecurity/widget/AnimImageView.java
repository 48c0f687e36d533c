/*
 * Plays the AnimationDrawable set as the view's background while the view is attached and visible,
 * and stops it when the view is detached or hidden. The animating flag makes start and stop
 * idempotent, so repeated attach and visibility callbacks do not restart the drawable. The
 * background must be an AnimationDrawable, because both paths cast it without a check.
 */
package com.special.privacysecurity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AnimImageView extends ImageView {

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context) {
        super(context);
        setup();
    }

    /**
     * Set only by startAnimation and cleared only by stopAnimation, so each start is matched by at
     * most one stop.
     */
    private boolean animating = false; // 避免多次开始或者停止播放的变量

    private void startAnimation() {
        if (animating) { // 正在播放，返回
            return;
        }

        animating = true;
        AnimationDrawable drawable = (AnimationDrawable) getBackground();
        drawable.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before super runs, while the background is still attached to the view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void stopAnimation() {
        if (!animating) { // 未播放，返回
            return;
        }

        animating = false;
        AnimationDrawable drawable = (AnimationDrawable) getBackground();

        drawable.stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // VISIBLE starts the animation; INVISIBLE and GONE both stop it. The value can come from a
        // change on an ancestor, named by changedView.
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void setup() {
    }
}
