/*
 * Draws a white triangle centred in the view, with a translucent circle behind it once
 * showBackdrop is called, and moves the whole view vertically through translationY animations.
 * startAppearAnimation slides it up from one view height below into place, decelerating.
 * startExitAnimation slides it up by its height from wherever it is, accelerating. Only one
 * animator runs at a time because run cancels the previous one first. The listener from
 * setAnimationListener gets start and end callbacks with a null argument.
 */
package com.ex.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * The rocket of the boost screen: it rises into view, waits over its backdrop while memory is
 * freed, and flies off the top when the count reaches zero. Drawn as one plain shape.
 */
public class RocketView extends View {
    private static final long APPEAR_DURATION = 600;
    private static final long EXIT_DURATION = 800;

    private final Paint rocketPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path rocketPath = new Path();
    /**
     * Set only by showBackdrop and never cleared here, so once shown the circle stays for the life
     * of the view.
     */
    private boolean backdropShown = false;
    private ObjectAnimator animator;
    /**
     * An Animation listener reused for ObjectAnimator events; every call passes null, so the
     * listener must not read its argument.
     */
    private Animation.AnimationListener animationListener;

    public RocketView(Context context) {
        this(context, null);
    }

    public RocketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RocketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rocketPaint.setColor(Color.WHITE);
        backdropPaint.setColor(Color.argb(0x33, 0xff, 0xff, 0xff));
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void showBackdrop() {
        backdropShown = true;
        invalidate();
    }

    /**
     * Rises from below into place.
     */
    public void startAppearAnimation() {
        setVisibility(VISIBLE);
        // Before layout getHeight is 0, so a 400-pixel starting offset is used instead.
        run(ObjectAnimator.ofFloat(this, "translationY", getHeight() > 0 ? getHeight() : 400, 0), APPEAR_DURATION, false);
    }

    /**
     * Flies off the top; the listener set with setAnimationListener hears its end.
     */
    public void startExitAnimation() {
        // The exit starts from the current translation, so an exit begun mid-appear continues from
        // there. 800 pixels is used when the view has no height yet.
        float distance = getHeight() > 0 ? getHeight() : 800;
        run(ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -distance), EXIT_DURATION, true);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    public void stop() {
        if (animator != null) {
            // The field is cleared and the listeners are removed before cancel, because cancel
            // would otherwise fire onAnimationEnd and tell the outside listener the animation had
            // finished.
            ObjectAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    /**
     * Stops any animation and drops the listener, so no later callback reaches it.
     */
    public void recycleBitmaps() {
        stop();
        animationListener = null;
    }

    private void run(ObjectAnimator anim, long duration, boolean accelerate) {
        stop();
        animator = anim;
        anim.setDuration(duration);
        anim.setInterpolator(accelerate ? new AccelerateInterpolator() : new DecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only if this animator is still the current one, so it cannot
                // wipe out a newer animator started by run.
                if (animator == animation) {
                    animator = null;
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd(null);
                }
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn until the view has a size.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = w / 2f;
        // The triangle is half the shorter side tall and a quarter of it wide. For a 400x800 view,
        // size is 100: the apex is at (200,300), the base runs from x=150 to x=250 at y=500, and
        // the backdrop radius is 160.
        float size = Math.min(w, h) / 4f;
        if (backdropShown) {
            canvas.drawCircle(cx, h / 2f, size * 1.6f, backdropPaint);
        }
        // The path is rebuilt on every draw because its size follows the current width and height.
        rocketPath.reset();
        rocketPath.moveTo(cx, h / 2f - size);
        rocketPath.lineTo(cx + size / 2f, h / 2f + size);
        rocketPath.lineTo(cx - size / 2f, h / 2f + size);
        rocketPath.close();
        canvas.drawPath(rocketPath, rocketPaint);
    }
}
