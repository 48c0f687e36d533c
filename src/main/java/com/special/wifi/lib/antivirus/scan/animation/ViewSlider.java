/*
 * Slides a view off to the left and then hides it, calling an end listener once the motion
 * finishes. Both public entry points end in slideOutWithDuration, and slideOut fixes the length at
 * 200 ms. Before Honeycomb, a TranslateAnimation moves the view by one parent width and leaves it
 * INVISIBLE. From Honeycomb on, collapseAndSlide uses property animators that shift translationX
 * by the view's own width and, when asked, shrink its height at the same time, then leave it GONE
 * with the translation reset.
 */
package com.special.wifi.lib.antivirus.scan.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.special.wifi.lib.antivirus.view.AnimatorEndAdapter;

public class ViewSlider {

    public static void slideOut(final View view, EndListener listener, boolean enableAnimationCollapse) {
        slideOutWithDuration(view, listener, enableAnimationCollapse, 200);
    }

    public static void slideOutWithDuration(final View view, EndListener listener, boolean enableAnimationCollapse,
                                            long duration) {
        // A null view returns at once and the listener is never called.
        if (view == null) {
            return;
        }
        // The collapse flag has no effect on this branch; only the slide runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            anim.setDuration(duration);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // INVISIBLE keeps the view's layout space, unlike the GONE used by the animator
                // path; the listener is called with no null check, so callers must pass one.
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                    listener.onEnd();
                }
            });
            view.startAnimation(anim);
        } else {
            collapseAndSlide(view, listener, enableAnimationCollapse, duration);
        }
    }

    private static void collapseAndSlide(final View v, final EndListener listener, boolean enableAnimationCollapse,
                                         long duration) {
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Height and width are read once, before any animation, so the view should already be laid
        // out; a view measured at 0 is neither shrunk nor moved.
        final int originalHeight = v.getHeight();
        final int windth = v.getWidth();
        final float totalDuration = duration;
        // This works out to exactly duration, so the collapse threshold below is 0 and the scale
        // factor animDuration / totalDuration is 1.
        final float animDuration = totalDuration + totalDuration - totalDuration;

        // collapse
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        sizeAnimator.setDuration((long) animDuration);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percen = (Float) animation.getAnimatedValue();
                // With a threshold of 0, every frame after the first sets height to originalHeight
                // * (1 - percen); for example, originalHeight 120 at percen 0.25 gives 90.
                if (percen > ((animDuration - totalDuration) / animDuration)) {
                    lp.height = (int) (originalHeight * (1f - percen) * animDuration / totalDuration);
                } else {
                    lp.height = originalHeight;
                }
                // The last frame computes 0, which is skipped, so the height is never pushed to 0
                // here; GONE in the end listener removes the view instead.
                if (lp.height > 0) {
                    v.setLayoutParams(lp);
                }
            }
        });

        // slide left
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        slideAnimator.setDuration((long) animDuration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percen = (Float) animation.getAnimatedValue();
                // At percen 1 the view is shifted left by its full width, for example -480 px for
                // a view 480 px wide.
                v.setTranslationX(percen * animDuration / totalDuration * windth * -1);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // The set's interpolator is applied to each child animator, so the slide and the collapse
        // both decelerate.
        set.setInterpolator(new DecelerateInterpolator());

        if (enableAnimationCollapse) {
            // with() starts both animators together, and they share one duration, so height and
            // position finish on the same frame.
            set.play(sizeAnimator).with(slideAnimator);
        } else {
            set.play(slideAnimator);
        }
        set.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The translation is reset so that a view made visible again appears at its normal
                // position.
                v.setTranslationX(0);
                v.setVisibility(View.GONE);
                listener.onEnd();
            }

        });
        set.start();
    }

    /**
     * A single callback, run after the view has been hidden.
     */
    public interface EndListener {
        void onEnd();
    }

}
