/*
 * Draws a touch ripple for a host view that forwards its touch events to handleTouch and its
 * drawing to draw, and calls setSize before drawing so the radii and touch bounds are known. A
 * press posts tapRunnable after the tap timeout; it fades the background circle in, and if the
 * finger is still down the touch circle then moves from the touch point to the view center while
 * its radius grows. Lifting, leaving the bounds or cancelling goes through release, which fades
 * the touch circle out, and a lift also sends message 0 to the main-thread handler, which
 * re-enables touches and calls the click listener. The static touchAllowed flag is shared by every
 * instance, so while one ripple is active the others ignore new touches.
 */
package com.special.widgets.ripple;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

public class TouchRippleView {

    /**
     * radius is the touch circle's target size and maxRadius the background circle's; setSize
     * gives both the same value.
     */
    private float width, height, radius, maxRadius;
    private float currentRadius;
    private float touchX, touchY;
    private Paint backgroundPaint, touchPaint;
    private RateLimiter invalidator;
    private ValueAnimator fadeOutAnimator, fadeInAnimator, radiusAnimator, centerXAnimator, centerYAnimator;
    /**
     * Set by the first release of a gesture so release runs once per gesture; resetTouch clears it
     * on the next down.
     */
    private boolean released;
    private RectF bounds = new RectF();
    private int fadeOutStartAlpha = 255;
    private int fadeOutEndAlpha = 0;
    private int fadeInStartAlpha = 70;
    private int fadeInEndAlpha = 255;
    private int backgroundColor = -1446414;
    private int touchColor = -2498329;
    private boolean circleShape = true;
    /**
     * pressed is true while tapRunnable is waiting to run; active is true from a down until
     * release.
     */
    private boolean pressed = false, active = false;
    private long expandDuration = 1200L;
    private long fadeOutDuration = 500L;
    private long radiusDuration = 250L;
    private long cancelDelay = 150L;
    private boolean noDelay = false;
    private boolean forceRipple = true;
    private float boundsLeft = 0f;
    private float boundsTop = 0f;
    private float clipTop = 0f;
    private float boundsRight = 0f;

    private float cornerRadius = 0;

    /**
     * Message 0 comes from animateFadeOut after a lift: it re-allows touches on every instance and
     * then delivers the click.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                touchAllowed = true;
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        }
    };
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    private View view = null;

    /**
     * Static, so one ripple's gesture blocks touches on all instances until release without a
     * click or the delayed click message sets it back.
     */
    private static boolean touchAllowed = true;

    public TouchRippleView(View view) {
        this(view, true);
    }

    public TouchRippleView(View view, boolean circleShape) {
        this.view = view;
        this.circleShape = circleShape;
        initPaints();
    }

    /**
     * The first pair sets the touch circle's fade-out range, the second the background fade-in
     * range.
     */
    public void setAlphas(int startAlpha, int endAlpha, int wStartAlpha, int wEndAlpha) {
        fadeOutStartAlpha = startAlpha;
        fadeOutEndAlpha = endAlpha;
        fadeInStartAlpha = wStartAlpha;
        fadeInEndAlpha = wEndAlpha;
    }

    public void setColors(int background, int touch) {
        backgroundColor = background;
        touchColor = touch;
        if (null != backgroundPaint) {
            backgroundPaint.setColor(backgroundColor);
        }
        if (null != touchPaint) {
            touchPaint.setColor(touchColor);
        }
    }

    /**
     * Parameter order differs from the field layout: radius animation, click and cancel delay,
     * expand, then fade-out.
     */
    public void setDurations(long radius, long cancelDelay, long expand, long fade) {
        this.radiusDuration = radius;
        this.cancelDelay = cancelDelay;
        this.expandDuration = expand;
        this.fadeOutDuration = fade;
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(0);

        touchPaint = new Paint();
        touchPaint.setColor(touchColor);
        touchPaint.setAntiAlias(true);
        touchPaint.setAlpha(0);

        invalidator = new RateLimiter() {
            @Override
            protected void onFire() {
                super.onFire();
                view.invalidate();
            }
        };
    }

    /**
     * Takes height before width; recomputes both radii and the touch bounds, then redraws.
     */
    public void setSize(float height, float width) {
        this.height = height;
        this.width = width;
        float diagonal =
                (float) Math.sqrt(Math.abs(this.height) * Math.abs(this.height) +
                        Math.abs(this.width) * Math.abs(this.width));
        // For a 100 by 60 area a circle shape gets radius 60 / 2.2 ≈ 27.3, which fits inside the
        // shorter side; otherwise half the diagonal, sqrt(100² + 60²) / 2 ≈ 58.3.
        radius = circleShape ? Math.min(this.height, this.width) / 2.2f :
                diagonal / 2f;
        maxRadius = circleShape ? Math.min(this.height, this.width) / 2.2f :
                diagonal / 2f;
        onRadiusChanged(maxRadius);
        // These bounds decide in handleTouch when a move leaves the view and releases the ripple.
        bounds.set(boundsLeft, boundsTop, width, height);
        view.invalidate();
    }

    public void setNoDelay() {
        // Makes the click message go out as soon as the fade-out starts instead of cancelDelay
        // later.
        this.noDelay = true;
    }

    /**
     * Fades the touch circle's alpha over duration after startDelay; when it starts it stops any
     * fade-in and hides the background circle, and with sendCallback it queues the click.
     */
    private void animateFadeOut(long duration, long startDelay, final boolean sendCallback) {
        fadeOutAnimator = ValueAnimator.ofInt(fadeOutStartAlpha, fadeOutEndAlpha).setDuration(duration);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setStartDelay(startDelay);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                touchPaint.setAlpha(alpha);
                invalidator.trigger(false);
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != fadeInAnimator) {
                    fadeInAnimator.cancel();
                }
                backgroundPaint.setAlpha(0);
                invalidator.trigger(false);
                if (sendCallback) {
                    // Dropping a queued message first keeps at most one pending click.
                    handler.removeMessages(0);
                    // The click follows the start of this fade-out by cancelDelay, 150 ms by
                    // default, or at once after setNoDelay.
                    handler.sendEmptyMessageDelayed(0, noDelay ? 0 : cancelDelay);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                invalidator.trigger(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOutAnimator.start();
    }

    private void cancelTapCallback() {
        view.removeCallbacks(tapRunnable);
    }

    /**
     * Every accepted event goes to the touch listener first, and its return value does not stop
     * the ripple handling; an instance that is not active is ignored while another gesture has
     * touches disabled.
     */
    public void handleTouch(MotionEvent event) {
        if (!touchAllowed && !active) {
            return;
        }
        if (null != touchListener) {
            touchListener.onTouch(view, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                active = true;
                // Touches on all instances stay blocked from here until this gesture is released
                // without a click or the click message arrives.
                touchAllowed = false;
                resetTouch();
                touchX = event.getX();
                touchY = event.getY();
                // A new down while the earlier tap callback is still pending drops that callback
                // before posting a fresh one.
                if (pressed) {
                    cancelTapCallback();
                }
                pressed = true;
                // The fade-in only begins once the press lasts the system tap timeout, so a
                // gesture cancelled or moved out of bounds sooner shows no fade-in.
                view.postDelayed(tapRunnable, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_UP:
                if (!released) {
                    if (pressed) {
                        cancelTapCallback();
                        // A quick tap runs the pending callback at once, so the fade-in has
                        // started and release takes its animated path toward the center.
                        tapRunnable.run();
                    }
                    released = true;
                    release(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds releases without a click; moves inside them change nothing.
                if (!released && !bounds.contains(event.getX(), event.getY())) {
                    cancelTapCallback();
                    released = true;
                    release(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    cancelTapCallback();
                }
                if (!released) {
                    released = true;
                    release(false);
                }
                break;
        }
    }

    /**
     * Cancels the fade and centring animators. The radius animator is left to the caller, which
     * may need its fraction first.
     */
    private void cancelFadeAndCenter() {
        if (null != fadeOutAnimator) {
            fadeOutAnimator.cancel();
        }
        if (null != fadeInAnimator) {
            fadeInAnimator.cancel();
        }
        if (null != centerXAnimator) {
            centerXAnimator.cancel();
        }
        if (null != centerYAnimator) {
            centerYAnimator.cancel();
        }
    }

    /**
     * Puts the ripple back to an empty state for a new press: every animator stopped, radius zero,
     * both circles transparent.
     */
    private void resetTouch() {
        cancelFadeAndCenter();
        if (null != radiusAnimator) {
            radiusAnimator.cancel();
        }
        released = false;
        currentRadius = 0;
        if (null != backgroundPaint)
            backgroundPaint.setAlpha(0);
        if (null != touchPaint)
            touchPaint.setAlpha(0);
    }

    /**
     * The argument is the fade-in length; tapRunnable passes 140 ms.
     */
    private void animateFadeIn(long delay) {
        fadeInAnimator = ValueAnimator.ofInt(fadeInStartAlpha, fadeInEndAlpha).setDuration(delay);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                backgroundPaint.setAlpha(alpha);
                invalidator.trigger(false);
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A cancelled fade-in also ends here, but handleTouch sets released before calling
                // release, so only a finger still down starts the long expansion.
                if (!released) {
                    animateToCenter(expandDuration);
                }
                invalidator.trigger(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeInAnimator.start();
    }

    private Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            pressed = false;
            animateFadeIn(140L);
        }
    };

    /**
     * If a fade-in or center move is still running, the ripple finishes its move to the center in
     * the part of radiusDuration the radius animation had left, then fades out over cancelDelay;
     * otherwise it fades out right away over fadeOutDuration.
     */
    private void release(boolean callback) {
        boolean pause = false;
        active = false;
        if (!callback) {
            // Without a click, touches are re-allowed now; with one, the handler message does it
            // later.
            touchAllowed = true;
        }
        if ((null != centerXAnimator && centerXAnimator.isRunning())
                || (null != fadeInAnimator && fadeInAnimator.isRunning())) {
            pause = (null != centerXAnimator && centerXAnimator.isRunning());
            cancelFadeAndCenter();
            float factor = 1f;
            if (null != radiusAnimator) {
                if (radiusAnimator.isRunning()) {
                    // With the default 250 ms and the radius animation 40% done, factor is 0.6, so
                    // the remaining move takes 150 ms and the fade-out waits that long.
                    factor = 1f - radiusAnimator.getAnimatedFraction();
                }
                radiusAnimator.cancel();
            }
            if (null != touchPaint) {
                touchPaint.setAlpha(fadeOutStartAlpha);
            }
            if (callback || pause || forceRipple) {
                animateToCenter((long) (radiusDuration * factor));
            }
            animateFadeOut(cancelDelay, (long) (radiusDuration * factor), callback);
        } else {
            if (null != fadeOutAnimator) {
                fadeOutAnimator.cancel();
            }
            if (null != fadeInAnimator) {
                fadeInAnimator.cancel();
            }
            if (null != backgroundPaint) {
                // The background circle is hidden at once before the touch circle fades.
                backgroundPaint.setAlpha(0);
                invalidator.trigger(false);
            }
            animateFadeOut(fadeOutDuration, 0, callback);
        }
    }

    /**
     * Moves the touch point to the view center and grows the touch circle, all three animators
     * sharing one duration; only the radius updates request a redraw, which also picks up the
     * moved center.
     */
    private void animateToCenter(long duration) {
        // Makes the touch circle visible, since resetTouch left it transparent.
        touchPaint.setAlpha(fadeOutStartAlpha);
        centerXAnimator = ValueAnimator.ofFloat(touchX, this.width / 2f).setDuration(duration);
        centerXAnimator.setInterpolator(new LinearInterpolator());
        centerXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                touchX = (Float) valueAnimator.getAnimatedValue();
            }
        });
        centerXAnimator.start();

        centerYAnimator = ValueAnimator.ofFloat(touchY, this.height / 2f).setDuration(duration);
        centerYAnimator.setInterpolator(new LinearInterpolator());
        centerYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                touchY = (Float) valueAnimator.getAnimatedValue();
            }
        });
        centerYAnimator.start();

        // Starts from wherever currentRadius was left: zero after resetTouch, or partway when an
        // earlier expansion was cancelled.
        radiusAnimator = ValueAnimator.ofFloat(currentRadius, radius).setDuration(duration);
        radiusAnimator.setInterpolator(new LinearInterpolator());
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentRadius = (Float) valueAnimator.getAnimatedValue();
                invalidator.trigger(false);
            }
        });
        radiusAnimator.start();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Do the drawing
     *
     * @param canvas the canvas to draw on
     */
    public void draw(Canvas canvas) {
        drawRipple(canvas, true);
    }

    /**
     * Do the actual ripple drawing
     *
     * @param canvas the canvas to draw on
     * @param fill   ignored here
     */
    public void drawRipple(Canvas canvas, boolean fill) {
        // Save and restore undo the clip so it does not affect later drawing on the canvas.
        canvas.save();
        if (cornerRadius > 0) {
            // With a corner radius, only a rounded bar of the full height around touchX is drawn,
            // without clipping or the background circle.
            RectF rippleRect = new RectF(touchX - currentRadius, 0, touchX + currentRadius, height);
            canvas.drawRoundRect(rippleRect, cornerRadius, cornerRadius, touchPaint);
        } else {
            // Clips horizontally inside boundsLeft on both sides and vertically from clipTop to
            // the height.
            canvas.clipRect(boundsLeft, clipTop, width - boundsLeft, height);
            // Circles at alpha 0 are skipped entirely.
            if (null != backgroundPaint && backgroundPaint.getAlpha() != 0) {
                // The background circle stays centred at maxRadius; only the touch circle moves
                // and grows.
                canvas.drawCircle(width / 2f, height / 2f, maxRadius, backgroundPaint);
            }
            if (null != touchPaint && touchPaint.getAlpha() != 0) {
                canvas.drawCircle(touchX, touchY, currentRadius, touchPaint);
            }
        }
        canvas.restore();
    }

    public void setCornerRadius(float rad) {
        cornerRadius = rad;
    }

    /**
     * Receives maxRadius from every setSize call; it does nothing here, so only an overriding
     * subclass reacts.
     */
    protected void onRadiusChanged(float radius) {
    }
}
