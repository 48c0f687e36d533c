/*
 * Draws a touch-driven ripple and background highlight for a host view. The view must forward its
 * touch events to onTouchEvent and its canvas to draw or drawRipple, and must call setSize before
 * drawing. A press resets state and posts a tap-timeout check; when that fires, the background
 * fades in and then the ripple slowly grows from the touch point. Release, cancel or moving out of
 * bounds goes through exitRipple, which either fades the ripple straight out or finishes the
 * growth quickly toward the view centre and fades afterwards. A release schedules the click on a
 * main-looper handler. Until that click arrives, the static ready flag blocks new presses on every
 * instance.
 */
package com.special.widgets.ripple;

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

public class RippleEffect {

    // Shared by all instances: a new touch is only accepted once the previous one has finished.
    private static boolean ready = true;

    /**
     * Ripple centre. It starts at the touch point, and expandRipple animates it toward the view
     * centre.
     */
    private float currentX;
    private float currentY;
    /**
     * Fixed radius of the background circle, which is always drawn at the view centre; set by
     * setSize.
     */
    private float radius;
    private float maxRadius;
    /**
     * Live ripple radius. resetState sets it to 0, and the radius animator grows it toward
     * maxRadius.
     */
    private float currentRadius;

    private float height;
    private float width;

    /**
     * Hit area for ACTION_MOVE. setSize sets it to run from (left, top) to (width, height).
     */
    private RectF bounds = new RectF();

    private Paint backgroundPaint;
    private Paint ripplePaint;

    private int rippleMaxAlpha = 255;
    private int rippleMinAlpha = 0;
    /**
     * The background fades in from 70, not 0, so the highlight appears at once on the first frame.
     */
    private int backgroundMinAlpha = 70;
    private int backgroundMaxAlpha = 255;

    private int backgroundColor = 0xffe9edf2;
    private int rippleColor = 0xffd9e0e7;

    private ValueAnimator xAnimator;
    private ValueAnimator yAnimator;
    private ValueAnimator radiusAnimator;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    private boolean isCircle = true;
    /**
     * Set once the current gesture has ended, so later UP, CANCEL or MOVE events for the same
     * press do not exit twice. Cleared on ACTION_DOWN by resetState.
     */
    private boolean released;
    /**
     * True while tapRunnable is posted and has not yet run.
     */
    private boolean tapPending = false;
    /**
     * Lets this instance keep receiving its own gesture's events while the shared ready flag is
     * false.
     */
    private boolean pressed = false;

    /**
     * Durations are in milliseconds. expandDuration is the slow growth while the finger is held;
     * releaseExpandDuration is the fast finish after release.
     */
    private long expandDuration = 1200;
    private long cancelFadeDuration = 500;
    private long releaseExpandDuration = 250;
    private long fadeOutDuration = 150;
    /**
     * Chooses the click delay after the fade-out starts: 0 when set, otherwise fadeOutDuration.
     */
    private boolean instantClick = false;
    private boolean alwaysExpand = true;
    private float cornerRadius = 0;

    /**
     * Every redraw request goes through this limiter, whose onFire invalidates the host view.
     */
    private RateLimiter invalidator;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    /**
     * Message 0 is the only one used. It frees the shared touch lock and then delivers the click,
     * both on the main thread.
     */
    private Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                ready = true;
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        }
    };

    /**
     * Also applies the colours to the paints, so a change shows on the next draw.
     */
    public void setColors(int backgroundColor, int rippleColor) {
        this.backgroundColor = backgroundColor;
        this.rippleColor = rippleColor;

        if (backgroundPaint != null) {
            backgroundPaint.setColor(this.backgroundColor);
        }

        if (ripplePaint != null) {
            ripplePaint.setColor(this.rippleColor);
        }
    }

    /**
     * New values affect only animators started afterwards; running ones keep their durations.
     */
    public void setDurations(long releaseExpandDuration, long fadeOutDuration, long expandDuration, long cancelFadeDuration) {
        this.releaseExpandDuration = releaseExpandDuration;
        this.fadeOutDuration = fadeOutDuration;
        this.expandDuration = expandDuration;
        this.cancelFadeDuration = cancelFadeDuration;
    }

    /**
     * Hook for subclasses, called from setSize with the new background radius.
     */
    protected void onRadiusChanged(float radius) {
    }

    private View view = null;

    public RippleEffect(View view) {
        this(view, true);
    }

    public RippleEffect(View view, boolean isCircle) {
        this.view = view;
        this.isCircle = isCircle;

        // The paints and limiter must exist before any draw or touch, so they are built here.
        init();

    }

    /**
     * Both paints start fully transparent, so drawRipple draws nothing until a press.
     */
    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(0);

        ripplePaint = new Paint();
        ripplePaint.setColor(rippleColor);
        ripplePaint.setAntiAlias(true);
        ripplePaint.setAlpha(0);

        invalidator = new RateLimiter() {
            @Override
            protected void onFire() {
                super.onFire();
                view.invalidate();
            }
        };
    }

    /**
     * Height comes before width. For a circle, both radii are min(height, width) / 2.2: 100 by 220
     * gives about 45.5. Otherwise they are half the diagonal: sqrt(100² + 220²) / 2 ≈ 120.8.
     */
    public void setSize(float height, float width) {
        this.height = height;
        this.width = width;

        float length = (float) Math.sqrt(Math.abs(this.height) * Math.abs(this.height) + Math.abs(this.width) * Math.abs(this
                .width));
        maxRadius = isCircle ? Math.min(this.height, this.width) / 2.2f : length / 2f;
        radius = isCircle ? Math.min(this.height, this.width) / 2.2f : length / 2f;
        onRadiusChanged(radius);
        bounds.set(left, top, this.width, this.height);
        view.invalidate();
    }

    /**
     * left insets the clip on both sides, and clipTop sets its top edge.
     */
    private float left = 0;
    private float top = 0;
    private float clipTop = 0;
    private float offsetY = 0;

    /**
     * Fades the ripple alpha from 255 to 0 after the given delay. When it starts, it stops the
     * background fade-in and hides the background. If sendClick is true, it replaces any pending
     * click message, so one release yields one click.
     */
    private void fadeOutRipple(long duration, long delay, final boolean sendClick) {
        fadeOutAnimator = ValueAnimator.ofInt(rippleMaxAlpha, rippleMinAlpha).setDuration(duration);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setStartDelay(delay);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                ripplePaint.setAlpha(alpha);
                invalidator.trigger(false);
            }
        });

        fadeOutAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {
                // Stops the fade-in so it no longer writes the background alpha back over the 0
                // set next.
                if (fadeInAnimator != null) {
                    fadeInAnimator.cancel();
                }
                backgroundPaint.setAlpha(0);
                invalidator.trigger(false);
                if (sendClick) {
                    clickHandler.removeMessages(0);
                    clickHandler.sendEmptyMessageDelayed(0, instantClick ? 0 : fadeOutDuration);
                }
            }

            public void onAnimationEnd(android.animation.Animator animator) {
                invalidator.trigger(true);
            }

            public void onAnimationCancel(android.animation.Animator animator) {

            }

            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        fadeOutAnimator.start();
    }

    /**
     * Removes the posted tap check but leaves tapPending as it is; callers decide what follows.
     */
    private void cancelTapCheck() {
        view.removeCallbacks(tapRunnable);
    }

    public void onTouchEvent(MotionEvent event) {

        // Another instance's unfinished gesture or pending click holds the shared lock, so this
        // event is dropped.
        if (!ready && !pressed) {
            return;
        }

        // The extra touch listener sees every event that passes the gate; its return value is
        // ignored.
        if (touchListener != null) {
            touchListener.onTouch(view, event);
        }

        switch (event.getAction()) {
            // Takes the shared lock, clears any earlier animation, records the touch point and
            // restarts the tap timeout.
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                ready = false;
                resetState();
                this.currentX = event.getX();
                this.currentY = event.getY();
                if (tapPending) {
                    cancelTapCheck();
                }
                tapPending = true;
                view.postDelayed(tapRunnable, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_UP:
                if (!released) {
                    // A release before the tap timeout runs the check at once, so a quick tap
                    // still shows the background fade-in. For example, fade-in is running, so
                    // exitRipple cancels it, expands over 250 ms and fades after 250 ms; the click
                    // arrives 150 ms later, about 400 ms after release.
                    if (tapPending) {
                        cancelTapCheck();
                        tapRunnable.run();
                    }
                    // released must be set before exitRipple, because cancelling the fade-in fires
                    // its end callback, and that callback must not restart the slow expansion.
                    released = true;
                    exitRipple(true);
                }
                break;
            // A cancel exits without a click and frees the lock at once.
            case MotionEvent.ACTION_CANCEL:
                if (tapPending) {
                    cancelTapCheck();
                }
                if (!released) {
                    released = true;
                    exitRipple(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging outside the bounds ends the ripple as a cancel: no click, and the lock
                // is freed.
                if (!released && !bounds.contains(event.getX(), event.getY())) {
                    cancelTapCheck();
                    released = true;
                    exitRipple(false);
                }
                break;
        }

    }

    /**
     * Cancels the fade and move animators. The radius animator is left to the caller, which may
     * need its fraction first.
     */
    private void cancelFadeAndMove() {
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }

        if (xAnimator != null) {
            xAnimator.cancel();
        }

        if (yAnimator != null) {
            yAnimator.cancel();
        }
    }

    /**
     * Stops every animator, including the radius one, and makes both paints transparent, so each
     * press starts from nothing.
     */
    private void resetState() {
        cancelFadeAndMove();

        if (radiusAnimator != null) {
            radiusAnimator.cancel();
        }

        released = false;
        currentRadius = 0f;

        if (backgroundPaint != null) {
            backgroundPaint.setAlpha(0);
        }

        if (ripplePaint != null) {
            ripplePaint.setAlpha(0);
        }
    }

    /**
     * Raises the background alpha from 70 to 255. When the finger is still down at the end, it
     * starts the slow expansion.
     */
    private void fadeInBackground(long duration) {
        fadeInAnimator = ValueAnimator.ofInt(backgroundMinAlpha, backgroundMaxAlpha).setDuration(duration);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                backgroundPaint.setAlpha(alpha);
                invalidator.trigger(false);
            }
        });

        fadeInAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                // Animator end callbacks also run after cancel(), so this check keeps a released
                // or cancelled press from expanding.
                if (!released) {
                    expandRipple(expandDuration);
                }
                invalidator.trigger(true);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });

        fadeInAnimator.start();
    }

    /**
     * Runs after the tap timeout, or directly on a quick release.
     */
    private Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            tapPending = false;
            fadeInBackground(140);
        }
    };


    private void exitRipple(boolean fromRelease) {
        pressed = false;
        // Only the cancel path frees the lock here; a release waits for clickHandler to deliver
        // the click.
        if (!fromRelease) {
            ready = true;
        }
        // If neither expansion nor fade-in is running, the ripple has not started or has finished
        // growing, so it just fades out over cancelFadeDuration. For example, after a 2 s hold the
        // growth is done, so the ripple fades over 500 ms, and the click comes 150 ms after the
        // fade starts.
        if (xAnimator == null || !xAnimator.isRunning()) {
            if (fadeInAnimator == null || !fadeInAnimator.isRunning()) {

                if (fadeOutAnimator != null) {
                    fadeOutAnimator.cancel();
                }

                if (fadeInAnimator != null) {
                    fadeInAnimator.cancel();
                }

                if (backgroundPaint != null) {
                    backgroundPaint.setAlpha(0);
                    invalidator.trigger(false);
                }

                fadeOutRipple(cancelFadeDuration, 0, fromRelease);
                return;
            }
        }

        boolean expanding = false;

        if (xAnimator != null && xAnimator.isRunning()) {
            expanding = true;
        }

        cancelFadeAndMove();

        // percentage is the remaining share of a running radius animation. Releasing 300 ms into
        // the 1200 ms growth leaves 0.75, so the finish takes 250 × 0.75 = 187 ms.
        float percentage = 1;

        if (radiusAnimator != null) {
            if (radiusAnimator.isRunning()) {
                percentage = 1 - radiusAnimator.getAnimatedFraction();
            }
            radiusAnimator.cancel();
        }

        // Makes the ripple fully opaque, so the fast finish is visible even if growth never began.
        if (ripplePaint != null) {
            ripplePaint.setAlpha(rippleMaxAlpha);
        }

        // alwaysExpand makes cancels take the fast finish as well.
        if (fromRelease || expanding || alwaysExpand) {
            expandRipple((long) (releaseExpandDuration * percentage));
        }

        // The fade delay equals the finishing expansion's length, so fading starts as growth ends.
        fadeOutRipple(fadeOutDuration, (long) (releaseExpandDuration * percentage), fromRelease);
    }

    /**
     * Runs three linear animators with one duration: the centre moves from its current point to
     * the view centre while the radius grows from currentRadius to maxRadius. Only the radius
     * listener requests redraws, since all three update on the same frames.
     */
    private void expandRipple(long duration) {
        ripplePaint.setAlpha(rippleMaxAlpha);

        xAnimator = ValueAnimator.ofFloat(currentX, width / 2f).setDuration(duration);
        xAnimator.setInterpolator(new LinearInterpolator());
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentX = (float) animation.getAnimatedValue();
            }
        });
        xAnimator.start();

        yAnimator = ValueAnimator.ofFloat(currentY, height / 2f).setDuration(duration);
        yAnimator.setInterpolator(new LinearInterpolator());
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentY = (float) animation.getAnimatedValue();
            }
        });
        yAnimator.start();

        radiusAnimator = ValueAnimator.ofFloat(currentRadius, maxRadius).setDuration(duration);
        radiusAnimator.setInterpolator(new LinearInterpolator());
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (float) animation.getAnimatedValue();
                invalidator.trigger(false);
            }
        });
        radiusAnimator.start();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void draw(Canvas canvas) {
        drawRipple(canvas, true);
    }

    /**
     * With cornerRadius above zero, it draws a full-height rounded bar spanning the ripple's
     * horizontal extent, with no clip and no background. Otherwise it clips, then draws the
     * background circle and the ripple circle on top.
     */
    public void drawRipple(Canvas canvas, boolean clip) {

        // Saving and restoring keeps the clip from affecting whatever the host draws afterwards.
        canvas.save();

        if (cornerRadius > 0) {
            float currentLeft = currentX - currentRadius;
            float currentRight = currentX + currentRadius;
            canvas.drawRoundRect(new RectF(currentLeft, 0, currentRight, height), cornerRadius, cornerRadius, ripplePaint);
        } else {

            if (clip) {
                // The clip runs from left to width − left horizontally and from clipTop to height
                // vertically.
                canvas.clipRect(left, clipTop, width - left, height);
            }


            // A transparent paint is skipped, so an idle effect costs no drawing.
            if (backgroundPaint != null && backgroundPaint.getAlpha() != 0) {
                canvas.drawCircle(width / 2f, height / 2f, radius, backgroundPaint);
            }

            if (ripplePaint != null && ripplePaint.getAlpha() != 0) {
                canvas.drawCircle(currentX, currentY, currentRadius, ripplePaint);
            }
        }

        canvas.restore();
    }
}
