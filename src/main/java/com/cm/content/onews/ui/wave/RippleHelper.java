/*
 * Drives a touch ripple for one view. It paints a background circle centred in the view and a
 * ripple circle that starts at the touch point, moves to the centre and grows to a target radius.
 * handleTouch turns each down, move, cancel and up event into value animators that change the two
 * paints' alpha, the circle centre and the current radius. Every update goes through a Throttle
 * that invalidates the view, and the owner calls draw from its own drawing pass. The owner must
 * call setSize (and setPadding before it) before the bounds and radius are meaningful. A release
 * that counts as a click sends a message to a main-thread handler, which calls the listener.
 */
package com.cm.content.onews.ui.wave;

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

import com.cm.content.onews.ui.Throttle;

public class RippleHelper
{
    /**
     * Static, so it is shared by every instance. A down on one view sets it false, and other views
     * then ignore touches until a release clears it or the click message arrives.
     */
    private static boolean clickAllowed = true;
    private RectF bounds = new RectF();
    private Paint backgroundPaint;
    private Paint ripplePaint;
    private Throttle invalidator;
    private float width;
    private float height;
    private float targetRadius;
    /**
     * Start and end alpha values for the ripple circle, used by the animator stored in
     * fadeInAnimator.
     */
    private int rippleAlphaFrom = 255;
    private int rippleAlphaTo = 0;
    /**
     * Start and end alpha values for the background circle, used by the animator stored in
     * fadeOutAnimator.
     */
    private int backgroundAlphaFrom = 70;
    private int backgroundAlphaTo = 255;
    private int backgroundColor = 0;
    private int rippleColor = 0;
    /**
     * true uses min(height, width) / 2.2 as the radius. false uses half the diagonal.
     */
    private boolean squareRipple = true;
    private boolean pendingPress = false;
    private boolean touching = false;
    private boolean released;
    /**
     * Duration of the slow growth toward the centre while a press is held past the background
     * fade.
     */
    private long holdDuration = 1200L;
    private long rippleDuration = 500L;
    /**
     * Duration budget for the centring after a release. It shrinks in proportion to the part of
     * the radius growth that is already done.
     */
    private long releaseDuration = 250L;
    private long fadeOutDuration = 150L;
    private boolean immediateRelease = false;
    /**
     * Never reassigned, so a release always animates toward the centre, whether or not it counts
     * as a click.
     */
    private boolean alwaysAnimate = true;
    /**
     * Bound to the main looper, so the click listener always runs on the main thread. What 0 is
     * the only message sent or handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (message.what == 0)
            {
                // Re-enables touches on all instances before the listener runs, because a listener
                // may start something that touches another ripple view.
                RippleHelper.clickAllowed = true;
                if (RippleHelper.this.clickListener != null) {
                    RippleHelper.this.clickListener.onClick(RippleHelper.this.view);
                }
            }
        }
    };
    private View.OnClickListener clickListener;
    private View view = null;
    float paddingLeft = 0.0F;
    float paddingRight = 0.0F;
    float paddingTop = 0.0F;
    float paddingBottom = 0.0F;
    float circleX;
    float circleY;
    public float radius;
    float currentRadius;
    ValueAnimator radiusAnimator;
    ValueAnimator centerXAnimator;
    ValueAnimator centerYAnimator;
    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;
    /**
     * Posted on ACTION_DOWN with the tap timeout as its delay. It starts the 140 ms background
     * fade only if the finger has not moved out or lifted first. On ACTION_UP it may be run
     * directly.
     */
    Runnable pressRunnable = new Runnable()
    {
        public void run()
        {
            RippleHelper.this.pendingPress = false;
            RippleHelper.this.startBackgroundFade(140L);
        }
    };

    public RippleHelper(View view, boolean squareRipple)
    {
        this.view = view;
        this.squareRipple = squareRipple;
        // Paints start at alpha 0, so draw shows nothing until an animation raises an alpha.
        initPaints();
    }

    public void setAlphaRanges(int rippleAlphaFrom, int rippleAlphaTo, int backgroundAlphaFrom, int backgroundAlphaTo)
    {
        this.rippleAlphaFrom = rippleAlphaFrom;
        this.rippleAlphaTo = rippleAlphaTo;
        this.backgroundAlphaFrom = backgroundAlphaFrom;
        this.backgroundAlphaTo = backgroundAlphaTo;
    }

    public void setColors(int backgroundColor, int rippleColor)
    {
        this.backgroundColor = backgroundColor;
        this.rippleColor = rippleColor;
        if (this.backgroundPaint != null) {
            this.backgroundPaint.setColor(this.backgroundColor);
        }
        if (this.ripplePaint != null) {
            this.ripplePaint.setColor(this.rippleColor);
        }
    }

    private void initPaints()
    {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setAlpha(0);
        this.ripplePaint = new Paint();
        this.ripplePaint.setColor(this.rippleColor);
        this.ripplePaint.setAntiAlias(true);
        this.ripplePaint.setAlpha(0);
        // The view is invalidated through this Throttle rather than directly on each animator
        // update.
        this.invalidator = new Throttle()
        {

            @Override
            protected void onTrigger()
            {
                super.onTrigger();
                RippleHelper.this.view.invalidate();
            }
        };
    }

    public void setPadding(float paddingLeft, float paddingRight, float paddingTop, float paddingBottom)
    {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    public void setSize(float height, float width) {

        this.height = height;
        this.width = width;

        // Example: a 400 × 300 view has a diagonal of 500, so the round mode gives a radius of
        // 250. The square mode gives 300 / 2.2 ≈ 136.4.
        float radius = (float)Math.sqrt(Math.abs(this.height) * Math.abs(this.height) + Math.abs(this.width) * Math.abs(this.width));
        // targetRadius is where the ripple growth ends. radius is the fixed size of the centred
        // background circle.
        this.targetRadius = (!this.squareRipple ? radius / 2.0F : Math.min(this.height, this.width) / 2.2F);
        this.radius = (!this.squareRipple ? radius / 2.0F : Math.min(this.height, this.width) / 2.2F);
        onRadiusChanged(this.radius);
        // Touch bounds are inset by the padding, so setPadding must come first. ACTION_MOVE tests
        // against these bounds.
        this.bounds.set(this.paddingLeft, this.paddingTop, this.width - this.paddingRight, this.height - this.paddingBottom);
        this.view.invalidate();
    }

    /**
     * With this set, the click message is sent with no delay once the ripple fade starts, instead
     * of after fadeOutDuration.
     */
    public void enableImmediateRelease() {
        this.immediateRelease = true;
    }

    private void animateRippleAlpha(long duration, long delay, final boolean performClick)
    {
        // Animates the ripple circle's alpha from rippleAlphaFrom to rippleAlphaTo after the given
        // delay. Despite the field's name, with the defaults (255 to 0) this fades the ripple out.
        this.fadeInAnimator = ValueAnimator.ofInt(this.rippleAlphaFrom, this.rippleAlphaTo).setDuration(duration);
        this.fadeInAnimator.setInterpolator(new LinearInterpolator());
        this.fadeInAnimator.setStartDelay(delay);
        this.fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int alpha = ((Integer)animation.getAnimatedValue()).intValue();
                RippleHelper.this.ripplePaint.setAlpha(alpha);
                RippleHelper.this.invalidator.trigger(false);
            }
        });
        this.fadeInAnimator.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator)
            {
                // The background animation is cancelled and its alpha zeroed when this animation
                // starts, not when it is scheduled. During the start delay, the background and the
                // centring keep running.
                if (RippleHelper.this.fadeOutAnimator != null) {
                    RippleHelper.this.fadeOutAnimator.cancel();
                }
                RippleHelper.this.backgroundPaint.setAlpha(0);
                RippleHelper.this.invalidator.trigger(false);
                if (performClick)
                {
                    // Any earlier pending click message is dropped, so one release produces at
                    // most one click.
                    RippleHelper.this.handler.removeMessages(0);
                    RippleHelper.this.handler.sendEmptyMessageDelayed(0, RippleHelper.this.immediateRelease ? 0L : RippleHelper.this.fadeOutDuration);
                }
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationEnd(Animator animator)
            {
                RippleHelper.this.invalidator.trigger(true);
            }

            public void onAnimationCancel(Animator animator) {}
        });
        this.fadeInAnimator.start();
    }

    private void cancelPendingPress() {
        this.view.removeCallbacks(this.pressRunnable);
    }

    public void handleTouch(MotionEvent event)
    {
        // While another view holds the shared flag, only the instance that is mid-touch keeps
        // handling events.
        if (!clickAllowed && !this.touching) {
            return;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                clickAllowed = false;

                // Cancels every running animation and zeroes the radius and both alphas, so a new
                // press never continues an earlier ripple.
                resetState();

                this.circleX = event.getX();
                this.circleY = event.getY();
                // A press runnable still queued from an earlier down is removed before the new one
                // is posted, so at most one is pending.
                if (this.pendingPress) {
                    cancelPendingPress();
                }
                this.pendingPress = true;
                this.view.postDelayed(this.pressRunnable, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the padded bounds ends the gesture as a non-click: the shared flag is
                // released and the ripple fades. The released flag stops this from running again.
                if ((!this.released) && (!this.bounds.contains(event.getX(), event.getY())))
                {
                    cancelPendingPress();
                    this.released = true;
                    finishRipple(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.pendingPress) {
                    cancelPendingPress();
                }
                if (!this.released)
                {
                    this.released = true;
                    finishRipple(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (!this.released)
                {
                    // A tap lifted before the tap timeout still gets the background fade, started
                    // now instead of waiting for the runnable.
                    if (this.pendingPress)
                    {
                        cancelPendingPress();
                        this.pressRunnable.run();
                    }
                    // released is set before finishRipple. Cancelling the background fade there
                    // fires its end listener, which checks this flag and so does not start the
                    // 1200 ms hold growth.
                    this.released = true;
                    finishRipple(true);
                }
                break;

        }

    }

    /**
     * Cancels the fade and centring animators. The radius animator is left to the caller, which
     * may need its fraction first.
     */
    private void cancelFadeAndCenter() {
        if (this.fadeInAnimator != null) {
            this.fadeInAnimator.cancel();
        }
        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
        }
        if (this.centerXAnimator != null) {
            this.centerXAnimator.cancel();
        }
        if (this.centerYAnimator != null) {
            this.centerYAnimator.cancel();
        }
    }

    private void resetState() {
        cancelFadeAndCenter();
        if (this.radiusAnimator != null) {
            this.radiusAnimator.cancel();
        }
        this.released = false;
        this.currentRadius = 0.0F;
        if (this.backgroundPaint != null) {
            this.backgroundPaint.setAlpha(0);
        }
        if (this.ripplePaint != null)
        {
            this.ripplePaint.setAlpha(0);
        }
    }

    private void startBackgroundFade(long duration) {
        // Animates the background circle's alpha from backgroundAlphaFrom to backgroundAlphaTo.
        // With the defaults (70 to 255) the background grows more opaque.
        this.fadeOutAnimator = ValueAnimator.ofInt(this.backgroundAlphaFrom, this.backgroundAlphaTo).setDuration(duration);
        this.fadeOutAnimator.setInterpolator(new LinearInterpolator());
        this.fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int alpha = ((Integer)animation.getAnimatedValue()).intValue();
                RippleHelper.this.backgroundPaint.setAlpha(alpha);
                RippleHelper.this.invalidator.trigger(false);
            }
        });
        this.fadeOutAnimator.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator) {}

            public void onAnimationRepeat(Animator animator) {}

            // On finishing while the finger is still down, the ripple starts its slow 1200 ms move
            // to the centre. Because Android also calls onAnimationEnd after a cancel, the
            // released check is what keeps a release from starting that growth.
            public void onAnimationEnd(Animator animator)
            {
                if (!RippleHelper.this.released) {
                    RippleHelper.this.animateToCenter(RippleHelper.this.holdDuration);
                }
                RippleHelper.this.invalidator.trigger(true);
            }

            public void onAnimationCancel(Animator animator) {}
        });
        this.fadeOutAnimator.start();
    }

    private void finishRipple(boolean sendClick) {
        this.touching = false;
        boolean performClick = sendClick;
        // A click keeps the shared flag false until the click message arrives. A non-click
        // releases it here.
        if (!performClick) {
            clickAllowed = true;
        }
        // Neither the centring nor the background fade is running: the press ended before the
        // background fade began, or after the hold growth finished. In that case the ripple just
        // fades over 500 ms with no centring.
        if (((this.centerXAnimator == null) || (!this.centerXAnimator.isRunning())) && ((this.fadeOutAnimator == null) || (!this.fadeOutAnimator.isRunning()))) {
            if (this.fadeInAnimator != null) {
                this.fadeInAnimator.cancel();
            }
            if (this.fadeOutAnimator != null) {
                this.fadeOutAnimator.cancel();
            }
            if (this.backgroundPaint != null)
            {
                this.backgroundPaint.setAlpha(0);
                this.invalidator.trigger(false);
            }
            animateRippleAlpha(this.rippleDuration, 0L, performClick);
        } else {
            float remainingRatio = 1.0F;

            cancelFadeAndCenter();
            // The fraction must be read before cancel. It is used only while the radius animator
            // runs; otherwise the ratio stays 1 and the full 250 ms is used. Example: 40%
            // done gives ratio 0.6, so 150 ms of growth, with the fade starting after 150 ms.
            if (this.radiusAnimator != null)
            {
                if (this.radiusAnimator.isRunning()) {
                    float animatedFraction = this.radiusAnimator.getAnimatedFraction();
                    remainingRatio = 1.0F - animatedFraction;
                }
                this.radiusAnimator.cancel();
            }
            if (this.ripplePaint != null)
            {
                // The ripple is made fully visible at its start alpha so the final growth is drawn
                // before the fade.
                this.ripplePaint.setAlpha(this.rippleAlphaFrom);
            }
            if ((performClick) || (this.alwaysAnimate))
            {
                animateToCenter((long)(this.releaseDuration * remainingRatio));
            }
            animateRippleAlpha(this.fadeOutDuration, (long)(this.releaseDuration * remainingRatio), performClick);
        }
    }

    private void animateToCenter(long duration) {
        // Makes the ripple visible. The circle then moves from the touch point to the centre while
        // its radius grows from currentRadius to targetRadius, all three linearly over the same
        // duration.
        this.ripplePaint.setAlpha(this.rippleAlphaFrom);
        this.centerXAnimator = ValueAnimator.ofFloat(new float[] { this.circleX, this.width / 2.0F }).setDuration(duration);
        this.centerXAnimator.setInterpolator(new LinearInterpolator());
        this.centerXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The centre animators only store values. The radius animator's listener triggers
                // the redraw that shows them.
                float circleX = ((Float)animation.getAnimatedValue()).floatValue();
                RippleHelper.this.circleX = circleX;
            }
        });
        this.centerXAnimator.start();

        this.centerYAnimator = ValueAnimator.ofFloat(new float[] { this.circleY, this.height / 2.0F }).setDuration(duration);
        this.centerYAnimator.setInterpolator(new LinearInterpolator());
        this.centerYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float circleY = ((Float)animation.getAnimatedValue()).floatValue();
                RippleHelper.this.circleY = circleY;
            }
        });
        this.centerYAnimator.start();

        this.radiusAnimator = ValueAnimator.ofFloat(new float[] { this.currentRadius, this.targetRadius }).setDuration(duration);
        this.radiusAnimator.setInterpolator(new LinearInterpolator());
        this.radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                RippleHelper.this.currentRadius = ((Float)animation.getAnimatedValue()).floatValue();
                RippleHelper.this.invalidator.trigger(false);
            }
        });
        this.radiusAnimator.start();
    }

    /**
     * Empty hook, called from setSize with the new radius.
     */
    protected void onRadiusChanged(float radius) {}

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void draw(Canvas canvas)
    {
        canvas.save();
        // The clip is saved and restored around the two circles, so it does not affect what the
        // owner draws next.
        canvas.clipRect(this.paddingLeft, this.paddingTop, this.width - this.paddingLeft, this.height);

        // The background circle is always centred and uses the fixed radius from setSize. It is
        // skipped while its alpha is 0.
        if ((this.backgroundPaint != null) && (this.backgroundPaint.getAlpha() != 0))
            canvas.drawCircle(this.width / 2.0F, this.height / 2.0F, this.radius, this.backgroundPaint);

        if ((this.ripplePaint != null) && (this.ripplePaint.getAlpha() != 0)) {
            // The ripple circle uses the animated centre and radius. Before a press has grown it,
            // currentRadius is 0.
            canvas.drawCircle(this.circleX, this.circleY, this.currentRadius, this.ripplePaint);
        }
        canvas.restore();
    }
}
