/*
 * Displays a byte size or a percentage through the inherited number/unit text view, and can
 * animate the shown size toward a target in easing steps. Each step runs one ValueAnimator over
 * long values. Update callbacks throttle redraws and record the shown value in currentSize. The
 * end callback drops the animator and asks startNextStep for the next step, stopping after a
 * cancel or when the step would make no progress. setSize cancels any running step and jumps
 * straight to its value. The getDraw*Y methods return screen coordinates matching where the parent
 * draws each text piece.
 */
package com.ex.boost;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.special.widgets.utils.DimensionUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class BoostAnimShadowText extends PercentShadowText implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Last target a step was planned for; when it differs from targetSize the next step jumps half
     * the gap instead of a tenth.
     */
    private long previousTarget;
    private int animDuration = 200;
    private boolean cancelled;
    private ValueAnimator animator;
    private long lastUpdateTime;
    private long currentSize;
    private long targetSize;

    public BoostAnimShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onAnimationStart(Animator animator) {
        this.cancelled = false;
        this.lastUpdateTime = 0;
    }

    /**
     * Listeners are removed and the field cleared before chaining, because startNextStep refuses
     * to start while animator is non-null. Android's cancel() also reports an end, so the
     * cancelled flag set in onAnimationCancel keeps a cancel from setSize from starting another
     * step.
     */
    public void onAnimationEnd(Animator animator) {
        if (this.animator != null) {
            this.animator.removeUpdateListener(this);
            this.animator.removeListener(this);
        }
        this.animator = null;
        if (this.cancelled) {
            return;
        }
        this.startNextStep();
    }

    public void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    public void onAnimationRepeat(Animator animator) {

    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        long newSize = (Long) valueAnimator.getAnimatedValue();
        if (newSize == currentSize) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Redraws at most once per 100 ms, so a 200 ms step shows only a few values and its final
        // value may be skipped. currentSize keeps the last value shown, and the next step starts
        // from there.
        if (currentTime - this.lastUpdateTime < 100) {
            return;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        this.currentSize = newSize;

        setNumber(formatSize(this.currentSize));
    }

    /**
     * Negative sizes clamp to 0. All three size fields get the same value, so startNextStep sees
     * no gap and nothing resumes.
     */
    public void setSize(long num) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        if (num < 0) {
            this.currentSize = 0;

            targetSize = 0;
            previousTarget = 0;
        } else {
            currentSize = num;

            targetSize = num;
            previousTarget = num;
        }
        setNumber(formatSize(this.currentSize));
    }

    /**
     * Shows the integer percent with a "%" unit without touching any running animator; targetSize
     * becomes 100.
     */
    public void setPercent(int percent) {
        targetSize = 100;

        this.currentSize = percent;

        setUnit("%");
        setNumber(String.valueOf(currentSize));
    }

    private void startNextStep() {
        if (currentSize == targetSize) {
            return;
        }
        if (animator != null) {
            return;
        }
        long newSize = getNextStepSize();
        if (newSize == this.currentSize) {
            return;
        }
        animator = new ValueAnimator();
        animator.setDuration(animDuration);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setObjectValues(currentSize, newSize);
        animator.setEvaluator(evaluator);
        animator.start();
    }

    private TypeEvaluator<Long> evaluator
            = new TypeEvaluator() {

        // Linear interpolation clamped so it never passes end in either direction; for example,
        // start 0, end 500 and fraction 0.3 give 150.
        public Long evaluate(float fraction, Long start, Long end) {
            long offset = (long) (start + fraction * (end - start));
            if (start < end) {
                return offset <= end ? offset : end;
            } else {
                return offset >= end ? offset : end;
            }
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return evaluate(fraction, (Long) startValue, (Long) endValue);
        }
    };

    /**
     * The first step after the target changes covers half the gap and later ones a tenth, using
     * integer division. Current 0 and target 1000 give 500, then 550, then 595. Once the gap is
     * under 10 the step is 0 and startNextStep stops.
     */
    private long getNextStepSize() {
        long deviation;
        if (previousTarget != targetSize) {
            previousTarget = targetSize;
            deviation = (targetSize - currentSize) / 2;
        } else {
            deviation = (targetSize - currentSize) / 10;
        }
        return currentSize + deviation;
    }

    /**
     * GB is used from 1000 MiB up and MB from 1000 KiB up, so the number rarely shows four digits:
     * 1,048,576,000 bytes gives about 0.9766 GB, printed as 0.98 by pattern #0.00. Values of 100
     * or more drop decimals, and values from 10 up to 100 keep one. The method also sets the unit
     * text as a side effect.
     */
    private String formatSize(long size) {
        float numFormat = 0;
        String unit;

        if (size >= 1024 * 1024 * 1000L) {
            numFormat = (float) size * 1.0f / (1024 * 1024 * 1024);
            unit = "GB";
        } else if (size >= 1024 * 1000) {
            numFormat = (float) size * 1.0f / (1024 * 1024);
            unit = "MB";
        } else {
            numFormat = (float) size * 1.0f / 1024;
            unit = "KB";
        }

        setUnit(unit);

        String pattern;
        if (numFormat >= 100) {
            pattern = "#0";
        } else if (numFormat >= 10) {
            pattern = "#0.0";
        } else {
            pattern = "#0.00";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        // Forces '.' as the decimal separator whatever the default locale's symbols are.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df.format(numFormat).replaceAll("-", ".");
    }
    int[] location = new int[2];

    /**
     * Screen Y of the number's baseline: the same centring as drawNumber plus the view's top, read
     * into the shared location buffer.
     */
    public float getDrawNumberY() {
        this.getLocationOnScreen(location);

        float offsetY = (numberPaint.descent() - numberPaint.ascent()) / 2
                - numberPaint.descent();
        return location[1] + (this.viewHeight / 2 + offsetY);
    }

    public float getDrawUnitY() {
        this.getLocationOnScreen(location);

        float offsetY = (unitPaint.descent() - unitPaint.ascent())
                / 2 - unitPaint.descent();
        // The unit baseline is raised by 22% of maxTextSize, as in drawUnit.
        return location[1] + (this.viewHeight / 2 + offsetY - this.maxTextSize / 100 * 22);
    }


    public float getDrawExtraY() {
        this.getLocationOnScreen(location);

        numberPaint.descent();
        numberPaint.ascent();
        // Returns a point 9 dp below the view's bottom edge on screen.
        return location[1] + (this.getHeight() + DimensionUtils.dipToPx(this.getContext(), 9f));
    }

}
