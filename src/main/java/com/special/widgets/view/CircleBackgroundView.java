/*
 * Draws an opaque circle of fixed size at the view's center. While rings are shown, two thinner
 * rings repeatedly grow outward from it and fade. Two endless linear animators, the second
 * starting a second after the first, each move a progress value from 0 to 1, and onDraw turns that
 * value into a radius and an alpha. The view's size comes from a global layout listener, or from
 * getWidth and getHeight in onDraw if no size has been captured yet. setShowRings starts or
 * cancels both animators together.
 */
package com.special.widgets.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.special.utils.ScreenUtils;

public class CircleBackgroundView extends View {
    /**
     * Static, so every instance shares one diameter, and each init overwrites it using that
     * instance's screen width.
     */
    private static int circleDiameter;
    private Paint circlePaint;
    private Paint firstRingPaint;
    private Paint secondRingPaint;
    /**
     * The outer growth distance, computed lazily in scaleRadius from the width at that moment and
     * kept once it is positive.
     */
    private int maxRadius = 0;
    private int thinStrokeWidth;
    private int thickStrokeWidth;
    private Context context;
    private int ringColor = Color.parseColor("#ffffff");
    private AnimatorSet animatorSet = null;
    private boolean showRings = false; // 是否显示外环
    private float firstProgress = 0f;  // 第一个外环进度
    private float secondProgress = 0f; // 第二个外环进度
    private int firstAlpha = 229;      // 第一个外环透明度
    private int secondAlpha = 102;     // 第二个外环透明度
    private int viewWidth = 0;         // 保存View的实际宽度
    private int viewHeight = 0;        // 保存View的实际高度

    public CircleBackgroundView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CircleBackgroundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init(attributeSet, 0);
    }

    public CircleBackgroundView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        init(attributeSet, defStyle);
    }

    private void init(AttributeSet attributeSet, int defStyle) {
        // 根据屏幕宽度动态调整圆圈尺寸
        circleDiameter = ScreenUtils.dipToPx(context, 160);
        // Screens 480 wide or narrower use a 130dp circle instead of 160dp.
        if (com.special.widgets.utils.ScreenUtils.getScreenWidth(context) <= 480) {
            //若宽度小于等于480，缩放为130
            circleDiameter = ScreenUtils.dipToPx(context, 130);
        }

        // 监听布局完成事件，获取View的实际尺寸
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取View的实际尺寸
                int width = getWidth();
                int height = getHeight();
                // Zero sizes are ignored, so an early layout pass does not overwrite a size
                // already captured.
                if (width > 0 && height > 0) {
                    viewWidth = width;
                    viewHeight = height;
                }
            }
        });

        // 基本画笔设置
        thinStrokeWidth = ScreenUtils.dipToPx(getContext(), 1);
        thickStrokeWidth = ScreenUtils.dipToPx(getContext(), 4);

        // 创建基础画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(firstAlpha);
        paint.setAntiAlias(true);
        paint.setDither(false);

        // 主圆圈画笔
        circlePaint = new Paint(paint);
        circlePaint.setStrokeWidth(thickStrokeWidth);
        // The base paint's alpha of 229 is overridden here, so the main circle is drawn fully
        // opaque.
        circlePaint.setAlpha(255); // 不透明

        // 第一个外环画笔
        firstRingPaint = new Paint(paint);
        firstRingPaint.setStrokeWidth(thinStrokeWidth);
        firstRingPaint.setAlpha(firstAlpha);

        // 第二个外环画笔
        secondRingPaint = new Paint(firstRingPaint);
        secondRingPaint.setAlpha(secondAlpha);

        // 第一个外环动画
        ValueAnimator firstAnimator = ValueAnimator.ofFloat(0f, 1f);
        firstAnimator.setInterpolator(new LinearInterpolator());
        firstAnimator.setDuration(2000);
        firstAnimator.setRepeatCount(ValueAnimator.INFINITE);
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // 第二个外环动画
        ValueAnimator secondAnimator = ValueAnimator.ofFloat(0f, 1f);
        secondAnimator.setInterpolator(new LinearInterpolator());
        // Offsetting by half of the 2000 ms period makes the two rings take turns expanding.
        secondAnimator.setStartDelay(1000); // 延迟1秒启动
        secondAnimator.setDuration(2000);
        secondAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // 组合两个外环动画
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstAnimator, secondAnimator);
    }

    // Showing the rings starts their expansion; hiding them cancels it.
    public void setShowRings(boolean showRings) {
        this.showRings = showRings;
        if (showRings) {
            // Starting the set starts both animators, and cancelling stops both. The progress
            // fields keep their last values, but onDraw skips the rings while showRings is false.
            animatorSet.start();
        } else {
            animatorSet.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 使用ViewTreeObserver获取的实际尺寸进行绘制
        if (viewWidth == 0 || viewHeight == 0) {
            // A fallback for a draw that runs before the layout listener has recorded a nonzero
            // size.
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        // 计算中心点坐标
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;

        // 绘制主圆圈
        canvas.drawCircle(centerX, centerY, circleDiameter / 2, circlePaint);

        // 绘制动画外环
        if (showRings) {
            // Progress 0 is skipped, so the second ring is not drawn during its one-second start
            // delay.
            if (firstProgress > 0) {
                // 第一个外环，透明度从0.9降到0
                firstRingPaint.setAlpha(fadeAlpha(firstProgress, firstAlpha));
                canvas.drawCircle(centerX, centerY, scaleRadius(firstProgress), firstRingPaint);
            }

            if (secondProgress > 0) {
                // 第二个外环，透明度从0.4降到0
                secondRingPaint.setAlpha(fadeAlpha(secondProgress, secondAlpha));
                canvas.drawCircle(centerX, centerY, scaleRadius(secondProgress), secondRingPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 非精确模式时改为不限制的测量规格
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under View's default measuring, an UNSPECIFIED spec yields the suggested minimum size
        // rather than the given size. So any mode other than EXACTLY measures to the minimum width
        // or height.
        if (widthMode == MeasureSpec.EXACTLY) {
            // 宽度是精确值，保持不变
        } else {
            // 宽度不是精确值，使用传入的宽度
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // 高度是精确值，保持不变
        } else {
            // 高度不是精确值，使用传入的高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    // 计算外环半径
    private int scaleRadius(float progress) {
        if (maxRadius <= 0) {
            // Rings grow from the main circle's edge to the view's horizontal edge. With viewWidth
            // 600 and diameter 320, maxRadius is 140, and progress 0.5 gives a radius of 70 + 160
            // = 230.
            maxRadius = (viewWidth - circleDiameter) / 2;
        }
        return (int) (maxRadius * progress) + circleDiameter / 2;
    }

    // 计算外环透明度
    private int fadeAlpha(float progress, int startAlpha) {
        return (int) (startAlpha * (1 - progress));
    }
}
