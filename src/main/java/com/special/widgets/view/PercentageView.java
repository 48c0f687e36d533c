/*
 * Draws a ring-shaped progress indicator: a full background circle and a clockwise arc from 12
 * o'clock whose angle is animated by AngleAnimation. setCheckerValue turns a percentage into a
 * target angle and a duration and starts the animation. Each animation step stores the current
 * angle and invalidates, and onDraw reads that angle through getAngel and paints the arc. The
 * geometry is fixed on the first onDraw from the view height, and a DrawListener is told once
 * before the first draw and then receives the progress value on every frame.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.special.widgets.R;
import com.special.widgets.utils.DimensionUtils;

/**
 * 模块名：圆环扇形百分比
 * 功能简述：提供扇形动画过程中的进度监听接口
 */
public class PercentageView extends View {

    /**
     * Angles follow Canvas.drawArc, where 0 is 3 o'clock and positive angles run clockwise, so -90
     * starts the arc at the top.
     */
    private final int startAngle = -90;
    private final int endAngle = startAngle + 360;
    private final int minDuration = 800;

    private int progress = 0;
    private float targetAngle = startAngle;
    private Context context = null;
    private int strokeWidth = 0;
    private Paint paint = new Paint();
    private PaintFlagsDrawFilter drawFilter = null;
    DrawListener drawListener;
    private AnimationListener animListener = null;
    /**
     * Both colours are resource IDs resolved with getColor on every draw, so setBgColor and
     * setProgressColor must be given IDs, not ARGB values.
     */
    private int bgColor = R.color.widgets_color_background_gray;
    private int progressColor = R.color.widgets_color_white;
    private boolean roundCap = false;
    /**
     * Ring thickness in dp, read only on the first onDraw; setCircleWidth therefore has no effect
     * once the view has been drawn.
     */
    private int circleWidth = 6;
    private boolean initialized = false;
    private RectF arcRect = new RectF();
    private RectF shadowRect = new RectF();
    private RectF innerRect = new RectF();
    private Path path = new Path();

    public void setAnimListener(AnimationListener listener) {
        animListener = listener;
    }

    public interface AnimationListener {
        void onAnimationStart3();
        void onAnimationEnd3();
    }

    public interface DrawListener {
        void onFirstDraw();

        void onProgress(int progress);
    }

    public PercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint.setAntiAlias(true);
        // The filter clears no flags and adds anti-aliasing and bitmap filtering to every paint
        // drawn on a canvas that uses it.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean drawn = false;

            @Override
            public boolean onPreDraw() {
                // The flag lives in the listener, so onFirstDraw fires on the first pre-draw only;
                // returning true lets that draw go ahead.
                if (!drawn) {
                    drawn = true;
                    if (drawListener != null) {
                        drawListener.onFirstDraw();
                    }
                }
                return true;
            }
        });
    }

    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private AngleAnimation angleAnimation = null;

    public void setCheckerValue(int progress) {
        int duration = getDuration(progress);
        // Integer arithmetic truncates before the offset is added: 33 percent gives 11880 / 100 =
        // 118 degrees, a target of 28, and 100 percent gives 270, a full turn.
        targetAngle = (progress * 360 / 100) + startAngle;
        angleAnimation = new AngleAnimation(startAngle, targetAngle, duration);
        angleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.progress = progress;
        super.startAnimation(angleAnimation);
        angleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The drawing cache is off while the arc changes on every frame and is turned back
                // on once the animation ends.
                setDrawingCacheEnabled(false);
                if (animListener != null) {
                    animListener.onAnimationStart3();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setDrawingCacheEnabled(true);
                if (animListener != null) {
                    animListener.onAnimationEnd3();
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Uses the animation's current angle while the view has an animation attached, and the target
     * angle otherwise.
     */
    private float getAngel() {
        if (getAnimation() != null) {
            return angleAnimation.getCurrentAngle();
        } else {
            return targetAngle;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        // The geometry is computed once from the height: with an 18px stroke and a height of 200,
        // size is 182 and the arc rectangle spans 9 to 191, so the stroke stays inside the view.
        // Later size changes are not picked up.
        if (!initialized) {
            strokeWidth = DimensionUtils.dipToPx(getContext(), circleWidth);
            int mOffset = DimensionUtils.dipToPx(getContext(), 3);
            initialized = true;
            int size = getHeight() - strokeWidth;
            arcRect.set(strokeWidth / 2, strokeWidth / 2, strokeWidth / 2 + size, strokeWidth / 2 + size);
            shadowRect.set(strokeWidth / 2, strokeWidth / 2 + mOffset, strokeWidth / 2 + size, strokeWidth / 2 + size + mOffset);
            innerRect.set(strokeWidth + (strokeWidth / 2), strokeWidth + (strokeWidth / 2), size - (strokeWidth / 2), size - (strokeWidth / 2));

        }

        float angel = getAngel();

        canvas.save();
        paint.setColor(context.getResources().getColor(bgColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, 0, 360, false, paint);
        canvas.restore();

        canvas.save();

        paint.setColor(context.getResources().getColor(progressColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        if (roundCap)
            paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawArc(arcRect, startAngle, angel - startAngle, false, paint);
        canvas.restore();

        if (drawListener != null) {
            // Scales the stored percentage by how far the arc has swept: for progress 50 the span
            // is 180, so an angle of 0 reports 25, and overshoot frames report slightly more than
            // 50. For progress 0 the float 0/0 is NaN, which the int cast turns into 0.
            int p = (int) ((angel - startAngle) / (targetAngle - startAngle) * progress);
            drawListener.onProgress(p);
        }
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setRoundCap(boolean roundCap) {
        this.roundCap = roundCap;
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
    }

    /**
     * 获取当前百分比进度的动画时长 基准<br/>
     * 如果时长小于最小值（默认800）则以最小值为时长
     *
     * @param percent 百分比
     * @return 动画时长 (ms)
     */
    public int getDuration(int percent) {
        // For example, 50 percent gives 500, raised to the 800 ms minimum, while 90 percent gives
        // 900 ms.
        int duration = 10 * percent;
        if (duration <= minDuration) {
            return minDuration;
        }
        return duration;
    }

    /**
     * 进行角度缓动
     */
    public class AngleAnimation extends Animation {
        /**
         * These fields shadow the view's startAngle and endAngle, so inside this class the names
         * refer to the constructor arguments.
         */
        private float startAngle = 0f;
        private float endAngle = 0f;
        private float currentAngle = 0f;

        public AngleAnimation(float startAngle, float endAngle, long duration) {
            currentAngle = startAngle;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            setDuration(duration);
        }

        public float getCurrentAngle() {
            return currentAngle;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // sine easing over 0..110 degrees, scaled so it ends exactly at the target after a slight overshoot
            double ratio = (float) (1.0 / Math.sin(1.919862151145935));
            float gap = interpolatedTime * 1.9198622f;
            currentAngle = startAngle + (float) (ratio * Math.sin(gap)) * (endAngle - startAngle);
            invalidate();
        }

        @Override
        public void setAnimationListener(AnimationListener listener) {
            super.setAnimationListener(listener);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

}
