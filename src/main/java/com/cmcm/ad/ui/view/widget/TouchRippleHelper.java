/*
 * Draws touch feedback for a host view and holds back its click until that feedback starts to
 * fade. The host forwards events to handleTouch, passes its size to setSize and calls draw while
 * drawing. Two circles are kept: a fixed highlight disc at the view centre, and a ripple that
 * grows from the touch point while it drifts to the centre. A press runs a tap-timeout delay, then
 * the highlight rising, then a slow growth while held, then on release a quick radius finish and a
 * fade to transparent. The static canPress flag is shared by every instance.
 */
package com.cmcm.ad.ui.view.widget;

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

public class TouchRippleHelper {
    /**
     * Shared by all helpers: ACTION_DOWN clears it, and only the click message or a release
     * without a click sets it back; while it is false, only the helper that is pressing accepts
     * events.
     */
    private static boolean canPress = true;
    /**
     * Target size for the ripple, computed in setSize; radius starts at the same value but is the
     * one draw uses for the centre disc.
     */
    private float baseRadius;
    private Paint centerPaint;
    private RectF bounds = new RectF();
    private int maxAlpha = 255;
    private int minAlpha = 0;
    private int centerAlphaFrom = 70;
    private int centerAlphaTo = 255;

    private int centerColor = 0xFFE9EDF2;
    private int rippleColor = 0xFFD9E0E7;
    private View.OnTouchListener touchListener;

    private float height;

    private boolean useMinRadius = true;

    private Paint ripplePaint;
    private float width;
    public float radius;

    /**
     * True from posting pressRunnable on ACTION_DOWN until that runnable runs; ACTION_UP uses it
     * to start the highlight at once on a quick tap.
     */
    private boolean pressPending = false;
    private boolean pressing = false;

    /**
     * Set when the gesture ends by up, by a move outside or by cancel, so endRipple runs at most
     * once per press and a held press does not start its slow growth afterwards.
     */
    private boolean released;


    private long holdDuration = 1200;
    private long fadeInDuration = 500;

    private long radiusDuration = 250;
    private long fadeDuration = 150;

    /**
     * Sets, in milliseconds, the release radius finish, the ripple fade and click delay, the
     * held-press growth, and the fade used when nothing was animating.
     */
    public void setTiming(long radiusDuration, long fadeDuration, long holdDuration, long fadeInDuration) {
        this.radiusDuration = radiusDuration;
        this.fadeDuration = fadeDuration;
        this.holdDuration = holdDuration;
        this.fadeInDuration = fadeInDuration;
    }



    private InvalidateTask invalidator;

    private boolean noExitDelay = false;
    private boolean alwaysAnimate = true;

    private View.OnClickListener clickListener;
    // Delivers the click once the ripple has started to fade
    private Handler pressHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only one sent; it reopens canPress for all helpers before calling
            // the listener with targetView.
            if(msg.what == 0) {
                canPress = true;
                if(clickListener != null) {
                    clickListener.onClick(targetView);
                }

            }
        }
    }

            ;
    private View targetView = null;

    public TouchRippleHelper(View targetView, boolean isFixed){
        this.targetView = targetView;
        this.useMinRadius = isFixed;
        init();

    }

    private void init() {
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setAlpha(0);

        ripplePaint = new Paint();
        ripplePaint.setColor(rippleColor);
        ripplePaint.setAntiAlias(true);
        ripplePaint.setAlpha(0);

        invalidator = new InvalidateTask() {
            @Override
            protected void onInvalidate() {
                super.onInvalidate();
                 targetView.invalidate();
            }
        };
    }

    /**
     * bounds, baseRadius and the point the ripple drifts to all come from these values, and until
     * this is called they are zero.
     */
    public void setSize(float height,float width) {
        this.height = height;
        this.width = width;

        float distance = (float) Math.sqrt(
                Math.abs(this.height) * Math.abs(this.height)
                        + Math.abs(this.width) * Math.abs(this.width));

        // With isFixed the value is the shorter side divided by 2.2, otherwise half the diagonal:
        // for 60 by 100 that is about 27.3, or sqrt(13600)/2, about 58.3.
        baseRadius = useMinRadius ? Math.min(this.height, this.width) / 2.2F : distance / 2;
        radius = useMinRadius ? Math.min(this.height, this.width) / 2.2F : distance / 2;
        onRadiusChanged(radius);
        // bounds is the area a move has to stay inside to keep the press alive.
        bounds.set(rectLeft, rectTop, this.width, this.height);
        targetView.invalidate();
    }

    float centerX, centerY;
    float rippleRadius;
    float rectLeft = 0, rectTop = 0;
    float clipTop = 0;
    float spareOffset = 0;


    protected void onRadiusChanged(float radius) {

    }

    ValueAnimator centerXAnimator;
    ValueAnimator centerYAnimator;
    ValueAnimator radiusAnimator;
    ValueAnimator fadeInAnimator;

    ValueAnimator fadeOutAnimator;




    /**
     * Takes the ripple paint from maxAlpha down to minAlpha over duration after delay; when the
     * fade begins it stops the centre disc and hides it, and with dispatchClick set it replaces
     * any pending click message with a new one.
     */
    private void startFadeIn(final long duration, final long delay, final boolean dispatchClick) {
        fadeInAnimator = ValueAnimator.ofInt(maxAlpha, minAlpha).setDuration(duration);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setStartDelay(delay);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                int alpha = (int) updatedAnimation.getAnimatedValue();
                ripplePaint.setAlpha(alpha);
                invalidator.schedule(false);
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.cancel();
                }
                centerPaint.setAlpha(0);
                invalidator.schedule(false);

                if (dispatchClick) {
                    pressHandler.removeMessages(0);
                    // The click fires fadeDuration after the fade begins, 150 ms by default, and
                    // not after the fade ends.
                    pressHandler.sendEmptyMessageDelayed(0, noExitDelay ? 0 : fadeDuration);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                invalidator.schedule(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeInAnimator.start();
    }


    /**
     * Runs after the tap timeout, or at once on a quick ACTION_UP, and starts the 140 ms rise of
     * the centre disc.
     */
    Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            pressPending = false;

            startFadeOut(140);
        }
    };

    private void cancelPendingPress() {
        targetView.removeCallbacks(pressRunnable);
    }

    public void handleTouch(MotionEvent e) {
        // Accept the event only when no other press holds canPress, or when this helper owns the
        // running press.
        if(canPress || pressing) {



            if (touchListener != null) {
                touchListener.onTouch(targetView, e);
            }
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    pressing = true;
                    canPress = false;
                    // Animations left from an earlier press are cancelled and both circles hidden
                    // before the new centre is recorded.
                    reset();
                    centerX = e.getX();
                    centerY = e.getY();

                    if (pressPending) {
                        cancelPendingPress();
                    }

                    pressPending = true;
                    targetView.postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A tap shorter than the tap timeout never ran pressRunnable, so it runs here
                    // to show the highlight before the release animation.
                    if (!released) {
                        if (pressPending) {
                            cancelPendingPress();
                            pressRunnable.run();
                        }
                        released = true;
                        endRipple(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!released) {
                        // Dragging out of bounds ends the press without a click, and endRipple
                        // reopens canPress so other helpers can take the next press.
                        if (!bounds.contains(e.getX(), e.getY())) {
                            cancelPendingPress();
                            released = true;
                            endRipple(false);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (pressPending) {
                        cancelPendingPress();
                    }
                    if (!released) {
                        released = true;
                        endRipple(false);
                    }
                    break;
                }
            }
        }
    }

    private void reset() {
        if (fadeInAnimator != null)
        fadeInAnimator.cancel();
        if (fadeOutAnimator != null)
        fadeOutAnimator.cancel();
        if (centerXAnimator != null)
        centerXAnimator.cancel();
        if (centerYAnimator != null)
        centerYAnimator.cancel();
        if (radiusAnimator != null)
        radiusAnimator.cancel();
        released = false;
        rippleRadius = 0;
        if (centerPaint != null) {
           centerPaint.setAlpha(0);
        }
        if (ripplePaint != null) {
            ripplePaint.setAlpha(0);
        }
    }


    /**
     * Raises the centre disc from centerAlphaFrom to centerAlphaTo; if the finger is still down
     * when this ends, the slow held-press growth starts over holdDuration.
     */
    private void startFadeOut(long duration) {
        fadeOutAnimator = ValueAnimator.ofInt(centerAlphaFrom, centerAlphaTo).setDuration(duration);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                int alpha = (int) updatedAnimation.getAnimatedValue();
                centerPaint.setAlpha(alpha);
                invalidator.schedule(false);
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!released) {
                    startRadiusAnimation(holdDuration);
                }
                invalidator.schedule(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.start();
    }

    /**
     * Ends the press by one of two exits: when neither the ripple movement nor the disc rise is
     * running, only the ripple fade starts, using fadeInDuration; otherwise the current motion is
     * finished quickly and then faded.
     */
    private void endRipple(boolean dispatchClick) {
        pressing = false;
        // Without a click no message will reopen canPress, so it is reopened here.
        if(!dispatchClick){
            canPress = true;
        }

        // nothing is animating yet: just fade the ripple out
        if (centerXAnimator == null || !centerXAnimator.isRunning()) {
            if (fadeOutAnimator == null || !fadeOutAnimator.isRunning()) {
                if (fadeInAnimator != null)
                fadeInAnimator.cancel();
                if (fadeOutAnimator != null)
                fadeOutAnimator.cancel();


                if (centerPaint != null) {
                   centerPaint.setAlpha(0);
                       invalidator.schedule(false);
                }


                startFadeIn(fadeInDuration, 0, dispatchClick);

                return;
            }
        }

        boolean exitingRipple = centerXAnimator != null && centerXAnimator.isRunning();
        if (fadeInAnimator != null)
        fadeInAnimator.cancel();
        if (fadeOutAnimator != null)
        fadeOutAnimator.cancel();

        if (centerXAnimator != null)
        centerXAnimator.cancel();
        if (centerYAnimator != null)
        centerYAnimator.cancel();


        float endRatio = 1;
        float radiusRatio = 1;
        //figure out how much of the animation is left and cancel it
        if (radiusAnimator != null) {
            if (radiusAnimator.isRunning()) {
                float timeRatio = radiusAnimator.getAnimatedFraction();
                endRatio = radiusRatio - timeRatio;
            }
            radiusAnimator.cancel();
        }

        //fill in the alpha if it isn't filled
        if (ripplePaint != null) {
            ripplePaint.setAlpha(maxAlpha);
        }

        if (dispatchClick || exitingRipple || alwaysAnimate){
            startRadiusAnimation((long) (radiusDuration * endRatio));
        }

        startFadeIn(fadeDuration, (long) (radiusDuration * endRatio), dispatchClick);
    }





    /**
     * Moves the ripple centre linearly from its current point to the view centre and grows
     * rippleRadius from its current value to baseRadius, all over duration; only the radius
     * animator requests redraws, and those redraws also show the centre moving.
     */
    private void startRadiusAnimation(final long duration) {
        ripplePaint.setAlpha(maxAlpha);

        centerXAnimator = ValueAnimator.ofFloat(centerX, width / 2).setDuration(duration);
        centerXAnimator.setInterpolator(new LinearInterpolator());
        centerXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                centerX = (float) updatedAnimation.getAnimatedValue();
            }
        });
        centerXAnimator.start();

        centerYAnimator = ValueAnimator.ofFloat(centerY, height / 2).setDuration(duration);
        centerYAnimator.setInterpolator(new LinearInterpolator());
        centerYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                centerY = (float) updatedAnimation.getAnimatedValue();
            }
        });
        centerYAnimator.start();

        radiusAnimator = ValueAnimator.ofFloat(rippleRadius, baseRadius).setDuration(duration);
        radiusAnimator.setInterpolator(new LinearInterpolator());
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                rippleRadius = (float) updatedAnimation.getAnimatedValue();
                invalidator.schedule(false);
            }
        });
        radiusAnimator.start();
    }


    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener(){
        return this.clickListener;
    }

    /**
     * Clips rectLeft in from both sides and from clipTop to height, then draws the disc at the
     * view centre with radius and the ripple at its moving centre with rippleRadius, skipping any
     * circle whose alpha is zero; save and restore keep the clip out of the host's later drawing.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(rectLeft, clipTop, width - (rectLeft), height);
        if (centerPaint != null && centerPaint.getAlpha() != 0) {

            canvas.drawCircle(this.width / 2,
                    this.height / 2,
                    this.radius, centerPaint);
        }
        if (ripplePaint != null && ripplePaint.getAlpha() != 0) {
            canvas.drawCircle(this.centerX,
                    this.centerY,
                    this.rippleRadius, ripplePaint);
        }
        canvas.restore();
    }


}
