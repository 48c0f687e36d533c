/*
 * Draws a two-layer touch ripple for a host View that forwards its touch events, size and canvas
 * to this helper. A DOWN records the point and, after the tap timeout, fades in a centered press
 * circle. If the finger is still down, a slow expansion then moves a touch circle from that point
 * to the center while it grows. Release or cancel picks either a short expansion followed by a
 * fade, or a plain fade, and a tap is reported later through a main-thread Handler. Animator
 * updates request redraws through a throttled invalidate, and each phase cancels or resets the
 * shared animators, paints and flags before starting its own.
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

public class TouchRippleHelper {
  private RectF bounds = new RectF();
  ValueAnimator touchXAnimator;
  ValueAnimator touchYAnimator;
  ValueAnimator touchRadiusAnimator;
  ValueAnimator touchFadeOutAnimator;
  ValueAnimator pressFadeInAnimator;
  private int touchAlphaFrom = 255;
  private int touchAlphaTo = 0;
  private int pressAlphaFrom = 70;
  private int pressAlphaTo = 255;
  private int pressColor = 0xffe9edf2;
  private int touchColor = 0xffd9e0e7;
  private boolean boundedRadius = true;
  private boolean tapPending = false;
  private boolean pressed = false;
  private long tapExpandDuration = 1200;
  private long cancelFadeDuration = 500;
  private long pressExpandDuration = 250;
  private long releaseFadeDuration = 150;
  private Paint pressPaint;
  private Paint touchPaint;
  private boolean skipFadeDelay = false;
  private boolean alwaysFade = true;

  /**
   * Static, so every helper shares it: a DOWN on one helper sets it false, and the others then
   * ignore touches until that gesture is cancelled or its tap message is handled.
   */
  private static boolean touchAllowed = true;

  private RateLimiter invalidateThrottle;
  private boolean released;
  private float width, height;
  /**
   * Message 0 is the delayed tap: it runs on the main thread, re-enables touches and calls the tap
   * listener.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          // fire onTap
          touchAllowed = true;
          if (onTapListener != null) {
            onTapListener.onClick(view);
          }
          break;
      }
    }
  };
  private View.OnClickListener onTapListener;
  private View view = null;

  public TouchRippleHelper(View view, boolean bounded) {
    this.view = view;
    boundedRadius = bounded;
    initPaints();
  }

  /**
   * The first pair is stored as the touch fade-out range and the second pair as the press fade-in
   * range.
   */
  public void setAlphaRange(int pressFromAlpha, int pressToAlpha,
                            int touchFromAlpha, int touchToAlpha) {
    this.touchAlphaFrom = pressFromAlpha;
    this.touchAlphaTo = pressToAlpha;
    this.pressAlphaFrom = touchFromAlpha;
    this.pressAlphaTo = touchToAlpha;
  }

  public void setColors(int pressColor, int touchColor) {
    this.pressColor = pressColor;
    this.touchColor = touchColor;
    if (pressPaint != null) {
      pressPaint.setColor(this.pressColor);
    }
    if (touchPaint != null) {
      touchPaint.setColor(this.touchColor);
    }
  }

  /**
   * pressExpand sizes the expansion after a release, pressRelease is both the fade after release
   * and the tap delay, touch is the slow expansion while held, and cancel is the plain fade.
   */
  public void setDurations(long pressExpand, long pressRelease,
                           long touch, long cancel) {
    this.pressExpandDuration = pressExpand;
    this.releaseFadeDuration = pressRelease;
    this.tapExpandDuration = touch;
    this.cancelFadeDuration = cancel;
  }

  private void initPaints() {
    pressPaint = new Paint();
    pressPaint.setColor(pressColor);
    pressPaint.setAntiAlias(true);
    pressPaint.setAlpha(0);
    touchPaint = new Paint();
    touchPaint.setColor(touchColor);
    touchPaint.setAntiAlias(true);
    touchPaint.setAlpha(0);
    // Combines per-frame animator updates into at most one invalidate per 15 ms; end-of-animation
    // calls pass true so that the final frame is still drawn.
    invalidateThrottle = new RateLimiter() {
      @Override
      protected void onFire() {
        super.onFire();
        view.invalidate();
      }
    };
  }

  /**
   * Height comes first. Bounded ripples get min(h, w)/2.2, others get half the diagonal: for h=60
   * and w=100 that is about 27.3 or 58.3. bounds is the area ACTION_MOVE tests to detect that the
   * finger has left.
   */
  public void setSize(float h, float w) {
    this.height = h;
    this.width = w;
    float diagonal = (float) Math.sqrt(Math.abs(height) * Math.abs(height) + Math.abs(width) * Math.abs(width));
    maxRadius = boundedRadius ? Math.min(height, width) / 2.2f : diagonal / 2f;
    radius = boundedRadius ? Math.min(height, width) / 2.2f : diagonal / 2f;
    onRadiusChanged(radius);
    bounds.set(clipLeft, rectTop, this.width, this.height);
    view.invalidate();
  }

  /**
   * Fades the touch circle from touchAlphaFrom to touchAlphaTo after startDelay. When it starts,
   * it hides the press circle and, for a tap, queues message 0 after releaseFadeDuration (or 0
   * with skipFadeDelay). Removing earlier messages first keeps only one tap pending.
   */
  private void startFadeOut(long duration, long startDelay, final boolean notifyTap) {
    touchFadeOutAnimator = ValueAnimator.ofInt(touchAlphaFrom, touchAlphaTo).setDuration(duration);
    touchFadeOutAnimator.setInterpolator(new LinearInterpolator());
    touchFadeOutAnimator.setStartDelay(startDelay);
    touchFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        touchPaint.setAlpha(alpha);
        invalidateThrottle.trigger(false);
      }
    });
    touchFadeOutAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (pressFadeInAnimator != null) {
          pressFadeInAnimator.cancel();
        }
        pressPaint.setAlpha(0);
        invalidateThrottle.trigger(false);
        if (notifyTap) {
          handler.removeMessages(0);
          handler.sendEmptyMessageDelayed(0, skipFadeDelay ? 0 : releaseFadeDuration);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        invalidateThrottle.trigger(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    touchFadeOutAnimator.start();
  }

  /**
   * Runs after the tap timeout, or at once on a quick UP, and shows the press circle over 140 ms.
   */
  Runnable tapRunnable = new Runnable() {
    @Override
    public void run() {
      tapPending = false;
      startPressFade(140);
    }
  };

  private void cancelPendingTap() {
    view.removeCallbacks(tapRunnable);
  }

  public void onTouchEvent(MotionEvent event) {
    // pressed belongs to this instance, so the helper that owns the current gesture keeps
    // receiving its events while the shared flag is false.
    if (!touchAllowed && !pressed) {
      return;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Clears the previous ripple and delays press feedback by the platform tap timeout, so a
        // gesture cancelled within that timeout never starts the press fade.
        pressed = true;
        touchAllowed = false;
        resetState();
        touchX = event.getX();
        touchY = event.getY();
        if (tapPending) {
          cancelPendingTap();
        }
        tapPending = true;
        view.postDelayed(tapRunnable, ViewConfiguration.getTapTimeout());
        break;
      case MotionEvent.ACTION_UP:
        if (!released) {
          // Running the pending tap at once starts the press fade before release, so release takes
          // its short expand-and-fade path.
          if (tapPending) {
            cancelPendingTap();
            tapRunnable.run();
          }
          released = true;
          release(true);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        if (tapPending) {
          cancelPendingTap();
        }
        if (!released) {
          released = true;
          release(false);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Leaving bounds is handled like a cancel and reports no tap.
        if (!released && !bounds.contains(event.getX(), event.getY())) {
          cancelPendingTap();
          released = true;
          release(false);
        }
        break;
    }
  }

  private void resetState() {
    if (touchXAnimator != null) {
      touchXAnimator.cancel();
    }
    if (touchYAnimator != null) {
      touchYAnimator.cancel();
    }
    if (touchRadiusAnimator != null) {
      touchRadiusAnimator.cancel();
    }
    if (touchFadeOutAnimator != null) {
      touchFadeOutAnimator.cancel();
    }
    released = false;
    touchRadius = 0;
    if (pressPaint != null) {
      pressPaint.setAlpha(0);
    }
    if (touchPaint != null) {
      touchPaint.setAlpha(0);
    }
  }

  private void startPressFade(long duration) {
    pressFadeInAnimator = ValueAnimator.ofInt(pressAlphaFrom, pressAlphaTo).setDuration(duration);
    pressFadeInAnimator.setInterpolator(new LinearInterpolator());
    pressFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        pressPaint.setAlpha(alpha);
        invalidateThrottle.trigger(false);
      }
    });
    pressFadeInAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!released) {
          startExpand(tapExpandDuration);
        }
        invalidateThrottle.trigger(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    pressFadeInAnimator.start();
  }

  /**
   * notifyTap false re-enables touches right away; for a tap they stay blocked until message 0 is
   * handled. If neither the expansion nor the press fade is running, there is nothing to finish,
   * so the touch circle just fades over cancelFadeDuration.
   */
  private void release(final boolean notifyTap) {
    pressed = false;
    if (!notifyTap) {
      touchAllowed = true;
    }
    if (touchXAnimator == null || !touchXAnimator.isRunning()) {
      if (pressFadeInAnimator == null || !pressFadeInAnimator.isRunning()) {
        if (touchFadeOutAnimator != null) {
          touchFadeOutAnimator.cancel();
        }
        if (pressFadeInAnimator != null) {
          pressFadeInAnimator.cancel();
        }
        if (pressPaint != null) {
          pressPaint.setAlpha(0);
          invalidateThrottle.trigger(false);
        }
        startFadeOut(cancelFadeDuration, 0, notifyTap);
        return;
      }
    }
    boolean expandJustStarted = touchXAnimator != null && touchXAnimator.isRunning();
    if (touchFadeOutAnimator != null) {
      touchFadeOutAnimator.cancel();
    }
    if (pressFadeInAnimator != null) {
      pressFadeInAnimator.cancel();
    }
    if (touchXAnimator != null) {
      touchXAnimator.cancel();
    }
    if (touchYAnimator != null) {
      touchYAnimator.cancel();
    }
    // Shortens the release expansion to the part of a slow expansion that is left: if
    // touchRadiusAnimator is 40% done, remaining is 0.6, so with the 250 ms default the expansion
    // takes 150 ms and the fade-out starts after those 150 ms.
    float remaining = 1f;
    if (touchRadiusAnimator != null) {
      if (touchRadiusAnimator.isRunning()) {
        remaining = 1f - touchRadiusAnimator.getAnimatedFraction();
      }
      touchRadiusAnimator.cancel();
    }
    if (touchPaint != null) {
      touchPaint.setAlpha(touchAlphaFrom);
    }
    // if we tapped, force a touch expansion; do the same if the expansion animation was
    // already in progress
    if (notifyTap || expandJustStarted || alwaysFade) {
      // With alwaysFade at its initial true, this runs on every release that reaches this point.
      startExpand((long) (pressExpandDuration * remaining));
    }
    startFadeOut(releaseFadeDuration, (long) (pressExpandDuration * remaining),
                 notifyTap);
  }

  /**
   * Moves the touch circle's center from the touch point to the view center and grows touchRadius
   * from its current value (0 after a DOWN) to maxRadius. The three animators share the same
   * duration and linear timing, so only the radius listener triggers redraws.
   */
  private void startExpand(long duration) {
    touchPaint.setAlpha(touchAlphaFrom);
    touchXAnimator = ValueAnimator.ofFloat(touchX, width / 2f).setDuration(duration);
    touchXAnimator.setInterpolator(new LinearInterpolator());
    touchXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float x = (float) animation.getAnimatedValue();
        touchX = x;
      }
    });
    touchXAnimator.start();
    touchYAnimator = ValueAnimator.ofFloat(touchY, height / 2f).setDuration(duration);
    touchYAnimator.setInterpolator(new LinearInterpolator());
    touchYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float y = (float) animation.getAnimatedValue();
        touchY = y;
      }
    });
    touchYAnimator.start();
    touchRadiusAnimator = ValueAnimator.ofFloat(touchRadius, maxRadius).setDuration(duration);
    touchRadiusAnimator.setInterpolator(new LinearInterpolator());
    touchRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float radius = (float) animation.getAnimatedValue();
        touchRadius = radius;
        invalidateThrottle.trigger(false);
      }
    });
    touchRadiusAnimator.start();
  }

  public void setOnTapListener(View.OnClickListener onTapListener) {
    this.onTapListener = onTapListener;
  }

  protected void onRadiusChanged(float radius) {
  }

  float touchX;
  float touchY;
  float touchRadius;
  public float radius;
  private float maxRadius;

  /**
   * Offsets used for clipping and for bounds, all starting at zero; drawRipple removes clipLeft
   * from both the left and right sides.
   */
  float clipLeft = 0f, rectTop = 0, clipTop = 0, insetBottom = 0;

  /**
   * The press circle is centered and uses the fixed radius from setSize, while the touch circle
   * follows touchX, touchY and touchRadius; a paint whose alpha is 0 is not drawn.
   */
  public void drawRipple(Canvas canvas) {
    canvas.save();
    canvas.clipRect(clipLeft, clipTop, width - clipLeft, height);
    if (pressPaint != null && pressPaint.getAlpha() != 0) {
      canvas.drawCircle(width / 2f, height / 2f, radius, pressPaint);
    }
    if (touchPaint != null && touchPaint.getAlpha() != 0) {
      canvas.drawCircle(touchX, touchY, touchRadius, touchPaint);
    }
    canvas.restore();
  }
}
