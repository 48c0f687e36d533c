/*
 * Loops a guide animation in which a finger view slides onto a check box or a switch and then
 * turns it on. Views come from setTargetViews; startGuideAnim runs a 0-to-1 ValueAnimator whose
 * frames go through apply. When a run ends without being cancelled, the views return to the start
 * pose and the same animator starts again, until clear or a new start cancels it.
 */
package com.alterel.security.accessibilitysuper.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.alterel.security.accessibilitysuper.ui.widget.TickView;
import com.alterel.security.accessibilitysuper.ui.widget.ToggleView;

/**
 * The guide's animation: the finger moves onto the switch (or the check box) and turns it on,
 * over and over until cleared.
 */
public class PermissionGuideAnimHelper {
    private static final long DURATION_MS = 1200;
    private static final long PAUSE_MS = 600;

    private final boolean showTick;
    private View finger;
    private TickView tick;
    private ToggleView toggle;
    private ValueAnimator animator;

    public PermissionGuideAnimHelper(boolean showTick) {
        this.showTick = showTick;
    }

    public void setTargetViews(View finger, TickView tick, ToggleView toggle) {
        this.finger = finger;
        this.tick = tick;
        this.toggle = toggle;
    }

    /**
     * Cancels any running loop first, so two animators never drive the same views.
     */
    public void startGuideAnim() {
        clearAnimator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setStartDelay(PAUSE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // clearAnimator nulls the field before cancelling, so an old animator fails this
                // identity check even if it still ends. A restart waits PAUSE_MS again because the
                // start delay applies to every start.
                if (!cancelled && animator == animation) {
                    apply(0f);
                    animation.start();
                }
            }
        });
        animator.start();
    }

    /** first half: the finger comes; second half: the switch turns on */
    private void apply(float value) {
        // For example, value 0.25 gives reach 0.5 and turn 0, and value 0.75 gives reach 1 and
        // turn 0.5.
        float reach = Math.min(1f, value * 2f);
        float turn = Math.max(0f, value * 2f - 1f);
        View target = showTick ? tick : toggle;
        if (finger != null && target != null) {
            // Offsets are measured from the finger's layout position, which ignores translation,
            // so each frame sets an absolute offset rather than adding to the last. At reach 1 the
            // finger's top-left has moved the full distance to the target's centre.
            float dx = target.getX() + target.getWidth() / 2f - finger.getLeft();
            float dy = target.getY() + target.getHeight() / 2f - finger.getTop();
            finger.setTranslationX(dx * reach);
            finger.setTranslationY(dy * reach);
        }
        if (showTick && tick != null) {
            tick.setProgress(turn);
        } else if (toggle != null) {
            toggle.setFraction(turn);
        }
    }

    private void clearAnimator() {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
    }

    /**
     * Also drops the view references. apply skips null views, so startGuideAnim shows nothing
     * until setTargetViews runs again.
     */
    public void clear() {
        clearAnimator();
        finger = null;
        tick = null;
        toggle = null;
    }
}
