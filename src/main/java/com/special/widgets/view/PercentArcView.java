/*
 * Draws a percentage gauge: a translucent 256-degree track open at the bottom, a progress arc
 * swept over it, a large centred number with a smaller percent sign, and optional text lines near
 * the number and below the arc. All sizes come from the view's measured size: once a height is
 * known, updateLayout records the dimensions, derives the arc rectangle and text sizes, and
 * reports the content height to a WidthListener. setGoal animates progressValue and
 * displayedPercent with a ValueAnimator and invalidates on each frame for onDraw to paint. A goal
 * set before the first layout is held in pendingGoal and replayed 200 ms after it, and single taps
 * reach ArcClickListener through a GestureDetector.
 */
package com.special.widgets.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.special.font.FontCache;
import com.special.widgets.R;
import com.special.widgets.utils.ActivityStateUtils;
import com.special.widgets.utils.DimensionUtils;

/**
 * @function: 百分比圆弧自定义控件
 */
public class PercentArcView extends View {

    private Context context;
    private Paint backgroundArcPaint;
    private Paint progressArcPaint;
    private RectF arcBounds;
    /**
     * Stroke width in pixels shared by the track and progress paints, converted from 9dp in
     * initPaints.
     */
    private int strokeWidth = 0;
    /**
     * Inset of the arc rectangle from the left and right edges and part of its top inset, also
     * 9dp.
     */
    private int paddingLeft = 0;
    /**
     * Current sweep of the progress arc in degrees, where 0 is empty and 256 fills the whole
     * track; it is written only by the animator's update listener.
     */
    private int progressValue = 0;
    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * A 5dp value that moves the arc rectangle's top and bottom down and enters the content-height
     * sum.
     */
    private float ringThickness = 0;
    private Paint valuePaint;
    private Paint percentSignPaint;
    private Paint extraTextPaint;
    private Paint itemTextPaint;
    private String extraText = "";
    private String itemText = "";
    /**
     * Number drawn in the centre; it is derived from progressValue on each animation frame, so it
     * follows the arc rather than jumping to the goal.
     */
    private int displayedPercent = 0;
    private String warningText;
    /**
     * Selects the alternative text proportions and offsets in updateTextSizes and the draw
     * methods, and keeps the normal texts visible even while a warning is set.
     */
    private boolean compactMode = false;
    /**
     * Becomes true on the first updateLayout; until then setGoal only records its argument in
     * pendingGoal.
     */
    private boolean initialized = false;
    ValueAnimator goalAnimator;

    /**
     * A value of -1 means no goal is waiting; any other value is a goal passed to setGoal before
     * layout, which updateLayout replays.
     */
    private int pendingGoal = -1;
    private WidthListener widthListener;
    private int alertLimit = 90;

    public AnimatorCallbacks getmAnimatorListener() {
        return animatorListener;
    }

    public void setmAnimatorListener(AnimatorCallbacks mAnimatorListener) {
        this.animatorListener = mAnimatorListener;
    }

    /**
     * 动画监听
     */
    private AnimatorCallbacks animatorListener;

    /**
     * 点击监听
     */
    public ArcClickListener arcClickListener;

    private GestureDetector gestureDetector;

    public PercentArcView(Context context_, AttributeSet attrs) {
        super(context_, attrs);
        context = context_;
        initPaints();
        // Registering a listener makes the view clickable, so super.onTouchEvent consumes
        // ACTION_DOWN and the rest of each gesture keeps arriving here for the GestureDetector;
        // the listener itself does nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        gestureDetector = new GestureDetector(getContext(), new TapListener());
    }

    /**
     * It uses onSingleTapConfirmed rather than onSingleTapUp, so the click callback fires only
     * once the detector has ruled out a double tap.
     */
    class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (arcClickListener != null) {
                arcClickListener.onArcClick();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, but the return value comes from the default View
        // handling, not from the detector.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * use percent number for value!
     */
    public void setAlertLimit(int limit) {
        alertLimit = limit;
    }

    public int getAlertLimit() {
        return alertLimit;
    }

    public void setOnPercentArcClickListener(ArcClickListener listener) {
        arcClickListener = listener;
    }

    private void initPaints() {

        // Sizes are converted from dp to pixels once here; at density 3 the stroke and padding
        // become 27px and the ring thickness 15px.
        strokeWidth = DimensionUtils.dipToPx(context, 9.0f);
        paddingLeft = DimensionUtils.dipToPx(context, 9.0f);

        ringThickness = DimensionUtils.dipToPx(context, 5.0f);

        //背景颜色
        backgroundArcPaint = new Paint();
        backgroundArcPaint.setColor(0x19ffffff);
        backgroundArcPaint.setAntiAlias(true);
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setStrokeWidth(strokeWidth);
        backgroundArcPaint.setStrokeCap(Paint.Cap.ROUND);
        //进度颜色
        progressArcPaint = new Paint();
        // The progress paint stays fully transparent until setGoal picks the normal or warning
        // colour, so an arc drawn before the first goal is invisible.
        progressArcPaint.setColor(0x00000000);
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(strokeWidth);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);

        // The number and the percent sign load the same font resource, each with bold sans-serif
        // passed as the fallback.
        String fontOne = getContext().getResources().getString(R.string.font_cm_main_percent);
        String fontTwo = getContext().getResources().getString(R.string.font_cm_main_percent);
        Typeface systemFont =
                Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        Typeface valueTypeface = FontCache.loadWithFallback(getContext(), fontOne, systemFont);
        Typeface percentSignTypeface = FontCache.loadWithFallback(getContext(), fontTwo, systemFont);

        //百分比数字的颜色和样式
        valuePaint = new Paint();
        valuePaint.setColor(0xffffffff);
        valuePaint.setAntiAlias(true);
        valuePaint.setTypeface(valueTypeface);
        //百分号的颜色和样式
        percentSignPaint = new Paint();
        percentSignPaint.setColor(0xffffffff);
        percentSignPaint.setAntiAlias(true);
        percentSignPaint.setTypeface(percentSignTypeface);
        //上面的文本颜色和样式
        extraTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        extraTextPaint.setColor(0x99ffffff);
        //下面的文本颜色和样式
        itemTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemTextPaint.setColor(0xb1ffffff);

        // The constructor runs before layout, so the height is normally 0 here; a global layout
        // listener then waits for the first pass with a non-zero height and removes itself,
        // leaving later size changes to onSizeChanged.
        if (getHeight() != 0) {
            updateLayout();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getHeight() == 0) {
                        return;
                    }

                    updateLayout();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void updateLayout() {

        // This marks the view ready for setGoal even when the width is still 0, in which case
        // updateTextSizes leaves arcBounds null and nothing is drawn.
        initialized = true;

        viewHeight = getHeight();
        viewWidth = getWidth();
        // Only a view wider than it is tall is narrowed to a square: 400x300 becomes 300x300 and
        // its layout params are rewritten. A taller view keeps both sides.
        if (viewWidth != viewHeight) {

            if (viewWidth > viewHeight) {
                viewWidth = viewHeight;
            }
            ViewGroup.LayoutParams param = getLayoutParams();
            if (param != null) {
                param.height = (int) viewHeight;
                param.width = (int) viewWidth;
                setLayoutParams(param);
            }
        }

        updateTextSizes();

        // Notify the listener that the width might have changed
        if (arcBounds != null && itemTextPaint != null) {

            // contentHeight is the arc width plus the non-compact baseline offset of the item text
            // (as in drawItemText), one full item-text line and half of the arc's top inset;
            // getMyHeight returns it, and it is what the WidthListener receives despite the
            // listener's name.
            float itemTextHeight = itemTextPaint.descent() - itemTextPaint.ascent();
            float itemTextOffset = (itemTextHeight / 2.0f) - itemTextPaint.descent();
            contentHeight = arcBounds.width() + itemTextOffset +
                    arcBounds.width() / 80.0f + itemTextHeight +
                    (paddingLeft + ringThickness +
                            DimensionUtils.dipToPx(context, 1.0f)) / 2.0f;
            if (widthListener != null) {
                widthListener.onWidthChanged(contentHeight);
            }

            // A goal queued before layout is applied after 200 ms; the runnable drops it if the
            // activity is finishing or if a setGoal made after layout has already reset
            // pendingGoal to -1.
            if (-1 != pendingGoal) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityStateUtils.isActivityFinishing(getContext()) || -1 == pendingGoal) {
                            return;
                        }
                        setGoal(pendingGoal);
                        pendingGoal = -1;
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Size changes after the first layout recompute the dimensions, text sizes and content
        // height, and replay any goal still pending.
        if (getHeight() != 0) {
            updateLayout();
        }


    }

    /**
     * Returns 0 until updateLayout has run with a non-null arcBounds.
     */
    public float getMyHeight() {
        return contentHeight;
    }

    private float contentHeight = 0;

    public interface WidthListener {
        void onWidthChanged(float width);
    }

    public void setOnGetWidth(WidthListener listener) {
        widthListener = listener;
    }


    /**
     * Derives the arc rectangle and all text sizes from viewWidth; while viewWidth is 0 it returns
     * early, leaving arcBounds null so that onDraw draws nothing.
     */
    private void updateTextSizes() {
        if (viewWidth == 0) {
            return;
        }

        // With viewWidth 300 at density 3 the rectangle is left 27, top 27+15+3 = 45, right 273
        // and bottom 288, giving a width of 246 and a height of 243; every text size below scales
        // from that width.
        arcBounds = new RectF(
                paddingLeft,
                paddingLeft + ringThickness + DimensionUtils.dipToPx(context, 1.0f),
                viewWidth - paddingLeft,
                viewWidth - paddingLeft + ringThickness);

        if (valuePaint == null) {
            return;
        }

        // Normal mode gives 246 / 2.1686, a 113px number; compact mode gives 246 / 2.3333333, a
        // 105px number. Sizes are truncated to whole pixels.
        valuePaint.setTextSize((int) (!compactMode ? arcBounds.width() / 2.1686 : arcBounds.width() / 2.3333333));

        float height = valuePaint.descent() - valuePaint.ascent();
        // Both offsets depend on the number's line height, so they must follow its setTextSize. A
        // positive verticalOffset raises the number and the percent sign together, while
        // percentSignOffset moves only the sign.
        verticalOffset = compactMode ? (-DimensionUtils.spToPx(context, 3.0f)) : (height / 10.0f);
        percentSignOffset = compactMode ? (height / 15.0f) : (-height / 40.0f);

        percentSignPaint.setTextSize((int) (compactMode ? arcBounds.width() / 5.6 : arcBounds.width() /
                7.373333));

        extraTextPaint.setTextSize(arcBounds.width() / 15.361111f);

        itemTextPaint.setTextSize(compactMode ? arcBounds.width() / 5.6f :
                arcBounds.width() / 12.28889f);

        arcBounds.width();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (arcBounds == null ||
                backgroundArcPaint == null ||
                progressArcPaint == null) {
            return;
        }

        // The track starts at 143 degrees (clockwise from 3 o'clock) and sweeps 256, ending at 39
        // degrees, so it is centred on the top with a 104-degree gap at the bottom; the progress
        // arc shares the start, so a progressValue of 256 covers it exactly.
        canvas.drawArc(arcBounds, 143.0f, 256.0f, false, backgroundArcPaint);

        canvas.drawArc(arcBounds, 143.0f, progressValue, false, progressArcPaint);

        drawValue(canvas);

        drawExtraText(canvas);

        drawItemText(canvas);
    }

    // we draw this an alternative text to the extra text
    private boolean drawWarning = false;

    /**
     * No member of this class resets drawWarning, so once set it affects every later draw and the
     * colour chosen by every later setGoal.
     */
    public void setIsDrawWarning(String warning) {
        drawWarning = true;
        warningText = warning;
    }

    private void drawItemText(Canvas canvas) {
        String text = getItemText();

        if (drawWarning && !compactMode) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {

            float height = itemTextPaint.descent() - itemTextPaint.ascent();
            // The baseline offset of half the line height minus the descent centres the text
            // vertically on the computed y.
            float yOffset = (height / 2.0f) - itemTextPaint.descent();

            float widthT = itemTextPaint.measureText(text);
            // The text is centred horizontally and placed just below the arc's width; with width
            // 246 in normal mode that is 246 + 3.1 plus the centring offset, or 246 + 24.6 in
            // compact mode.
            canvas.drawText(text, (viewWidth / 2.0f) - (widthT / 2.0f),
                    arcBounds.width() + yOffset +
                            (compactMode ? arcBounds.width() / 10.0f : arcBounds.width() / 80.0f),
                    itemTextPaint);
        }
    }

    private void drawExtraText(Canvas canvas) {
        String text = getExtraText();

        // With a warning outside compact mode, the warning text replaces the extra text and sits
        // width/3.5 below the middle instead of width/2.8; for a width of 246 that is about 70px
        // instead of 88px, closer to the number.
        if (drawWarning && !compactMode) {
            text = warningText;
        }

        if (!TextUtils.isEmpty(text)) {

            float height = extraTextPaint.descent() - extraTextPaint.ascent();
            float yOffset = (height / 2.0f) - extraTextPaint.descent();

            float widthT = extraTextPaint.measureText(text);
            float dividerFromPercentNumber = 3.5f;

            if (extraTextInline) {
                canvas.drawText(text, (viewWidth / 2.0f) - (widthT / 2.0f),
                        (arcBounds.width() / 2.0f) + yOffset +
                                arcBounds.width() / 3.5f, extraTextPaint);

            } else {
                canvas.drawText(text, (viewWidth / 2.0f) - (widthT / 2.0f),
                        (arcBounds.width() / 2.0f) + yOffset +
                                arcBounds.width() / ((drawWarning && !compactMode) ?
                                        dividerFromPercentNumber :
                                        2.8f), extraTextPaint);
            }
        }
    }

    public void setExtraText(String text) {
        extraText = text;
    }

    private String getExtraText() {
        return extraText;
    }

    public void setItemText(String text) {
        itemText = text;
    }

    private String getItemText() {
        return itemText;
    }

    private float verticalOffset = 0;
    private float percentSignOffset = 0;
    private boolean extraTextInline = false;

    private void drawValue(Canvas canvas) {
        String displayed = String.valueOf(displayedPercent);

        float dy = valuePaint.descent() - valuePaint.ascent();

        // This centres the digits on half the arc rectangle's height and then lowers them by
        // height/25, about 9.7px for a height of 243.
        float mTextHeight = (dy / 2.0f) - valuePaint.descent() + (arcBounds.height() / 25.0f);

        float mTextWidth = valuePaint.measureText(displayed);
        float x1 = (viewWidth / 2.0f) - (mTextWidth / 2.0f);
        float y1 = (arcBounds.height() / 2.0f) + mTextHeight - verticalOffset;
        canvas.drawText(displayed, x1, y1, valuePaint);
        // The percent sign starts width/65 to the right of the number. Its baseline is raised by
        // the number's line height / 2.6 so it sits near the top of the digits, and
        // percentSignOffset then adjusts it.
        canvas.drawText("%", x1 + mTextWidth + (arcBounds.width() / 65.0f), (arcBounds.height() / 2.0f) + mTextHeight - (dy / 2.6f) - verticalOffset +
                percentSignOffset, percentSignPaint);
    }

    private void setCurrentFanColor(int value) {
        if (progressArcPaint == null) {
            return;
        }

        if (value == progressArcPaint.getColor()) {
            return;
        }

        progressArcPaint.setColor(value);
    }

    /**
     * Takes a percentage and animates the arc from 0 to goal / 100 * 256 degrees, for example 192
     * for a goal of 75; before the first layout it only stores the goal.
     */
    public void setGoal(int goal) {
        if (!initialized) {
            pendingGoal = goal;
            return;
        }
        pendingGoal = -1;

        // The colour is fixed when the animation starts, so a warning set later changes the arc
        // only from the next setGoal.
        int fanColor = !drawWarning ? 0xccffffff : 0xfffe5561;

        setCurrentFanColor(fanColor);

        // setFrameDelay is static, so this 16 ms delay applies to every ValueAnimator in the
        // process, not only to this one.
        ValueAnimator.setFrameDelay(16);

        // Cancelling a running animation reports onAnimationCancel2 to the listener before the new
        // animation restarts from 0.
        if (goalAnimator != null && goalAnimator.isRunning()) {
            goalAnimator.cancel();
        }

        goalAnimator = ValueAnimator.ofInt(0, (int) ((goal / 100.0f) * 256.0f));

        goalAnimator.setDuration(1100);
        // The overshoot interpolator carries values past the target before they settle, so the arc
        // and the number briefly exceed the goal.
        goalAnimator.setInterpolator(new OvershootInterpolator(1.2f));

        goalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                int animatedValue = (int) updatedAnimation.getAnimatedValue();

                progressValue = animatedValue;
                boolean inRange = (progressValue >= 0.0f && progressValue <= 256.0f);
                // Frames beyond 256 degrees, which are possible for goals near 100, are ignored,
                // so the arc never overruns its track; the last in-range frame stays on screen
                // until the values come back.
                if (inRange) {
                    float fraction = progressValue / 256.0f;
                    float percent = 100.0f * fraction;
                    displayedPercent = Math.round(percent);
                    // A rounded 100 is shown as 99 unless the sweep is exactly 256: a sweep of 255
                    // is 99.6 percent, rounds to 100 and is displayed as 99.
                    if (100 == displayedPercent && 256 != animatedValue) {
                        displayedPercent = 99;
                    }
                    invalidate();
                }
            }
        });

        goalAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart2(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd2(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationCancel2(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationRepeat2(animator);
                }
            }
        });

        goalAnimator.start();
    }

    public interface ArcClickListener {
        void onArcClick();
    }

    /**
     * Receives the goal animator's lifecycle events, forwarded one-to-one by the listener added in
     * setGoal.
     */
    public interface AnimatorCallbacks {
        void onAnimationStart2(Animator animator);
        void onAnimationCancel2(Animator animator);
        void onAnimationEnd2(Animator animator);
        void onAnimationRepeat2(Animator animator);
    }
}
