/*
 * Draws a radar-style scanning animation: translucent rings and a center dot grow, up to six icons
 * appear on a circle, a line sweeps around them, and then everything shrinks away before the
 * listener is notified. Everything starts from setIcons with a non-empty list, which sets active
 * and starts a chain of animators in which each stage's end callback starts the next: ring
 * progress and intro, line extension, repeating sweep laps, a final lap with line retraction, then
 * the outro. The animators only write float fields such as sweepAngle, lineFraction, ringProgress
 * and the ring scales and call invalidate; onDraw reads those fields to paint each frame. The
 * sweep keeps lapping until stopAfterCycle is called, after which the current lap ends in the
 * final sweep that marks and fades icons as the line passes them. The icon list is guarded by
 * locking on the list itself in every method that reads or changes it.
 */
package com.special.power.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.special.superpower.R;
import com.special.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RadoScanningView extends View {
    private Paint basePaint;//画笔
    private float sweepAngle;//扫描区域角度
    /**
     * Set by setIcons when it gets a non-empty list; until then onDraw paints nothing.
     */
    private boolean active;
    /**
     * Set only by stopAfterCycle and never cleared; it redirects the sweep loop into the final
     * sweep and makes drawScanLine track targetAngle.
     */
    private boolean stopRequested;
    /**
     * Upper limit on the icons taken from the list given to setIcons; list entries past this index
     * are ignored.
     */
    private int maxIcons;
    /**
     * Each radius below is half of a diameter given in dp, so 188 dp becomes a 94 dp outer radius;
     * the ring scale fields multiply these when drawing.
     */
    private int dotRadius;
    private int outerRadius;
    private int midRadius;
    private int innerRadius;
    /**
     * Shared center of the rings, scan line, pointer and icon circle.
     */
    private int centerX;
    private int centerY;
    private float pulseScale = 0.0f;//光圈强调最中心处的闪现
    private float outerScale = 0.0f;//最外层光圈
    private float midScale = 0.0f;//中间层光圈
    private float innerScale = 0.0f;//最内层光圈
    private Paint haloPaint;//光圈的画笔
    private Paint fillPaint;//中心圆点的画笔
    /**
     * Goes from 0 to 1 over one second with deceleration; drawIcons uses it for each icon's appear
     * timing, scale and alpha.
     */
    private float ringProgress;
    private Paint linePaint;//一个线条的画笔
    private float lineFraction = 0.0f;//扫描线长度的比例
    /**
     * Only updated once stopAfterCycle has set stopRequested, so before that it stays 45; icons
     * are compared with it only after the stop request.
     */
    private float targetAngle = 45f;
    /**
     * True between onDetachedFromWindow and onAttachedToWindow; checked at the end of each sweep
     * lap.
     */
    private boolean detached;
    /**
     * Set when a lap ends while detached and stop was not requested, so onAttachedToWindow knows
     * to restart the sweep.
     */
    private boolean sweepHalted;
    private Bitmap pointerBitmap;
    private Rect pointerRect;
    private Paint pointerPaint;
    /**
     * Radius of the circle the icons sit on, before the 0.9 factor in ScanIcon.
     */
    private float orbitRadius;
    private Camera icoonAnimationCamera;//Camera类主要是对于view或空间的某个组件进行3D旋转或平移的变换。
    private Matrix rotateIcon;
    /**
     * Also used as the lock object by drawIcons, setIcons and releaseIcons.
     */
    private ArrayList<ScanIcon> icons;
    private Paint iconPaint;
    /**
     * Can be assigned directly or through setListener; it is called once the outro rings have
     * shrunk to zero.
     */
    public ScanCallbacks.OnScanFinishedListener listener;

    public RadoScanningView(Context context) {
        super(context);
        init(context);
    }

    public RadoScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadoScanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        sweepAngle = 0f;
        active = false;
        stopRequested = false;
        maxIcons = 6;

        // Integer division halves the pixel diameter, so an odd pixel value loses half a pixel.
        outerRadius = ScreenUtils.dipToPx(context, 188) / 2;
        midRadius = ScreenUtils.dipToPx(context, 125) / 2;
        innerRadius =  ScreenUtils.dipToPx(context, 62) / 2;
        dotRadius = ScreenUtils.dipToPx(context, 10) / 2;
        // The horizontal center is half the screen width, not half of this view's measured width.
        centerX = ScreenUtils.getScreenWidthPixels(context) / 2;
        // Places the top of the outer circle 20 dp below the view's top edge.
        centerY = outerRadius + ScreenUtils.dipToPx(context, 20);

        icons = new ArrayList<>();
        basePaint = new Paint();
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);

        haloPaint = new Paint();
        haloPaint.setAntiAlias(true);
        haloPaint.setColor(Color.WHITE);
        haloPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(ScreenUtils.dipToPx(context, 1.5f));
        linePaint.setStyle(Paint.Style.FILL);

        double pointerAngle = 45;
        // cos 45° is about 0.707, so with a 94 dp outer radius the orbit is about 66.5 dp.
        orbitRadius = (float) (Math.cos(Math.toRadians(pointerAngle)) * outerRadius);

        icoonAnimationCamera = new Camera();
        rotateIcon = new Matrix();

        Resources res = context.getResources();
        pointerBitmap = BitmapFactory.decodeResource(res, R.drawable.boost_tag_standby_rado_pointer);

        // Square that exactly bounds the outer circle; the pointer bitmap is stretched into it and
        // rotated about the center.
        pointerRect = new Rect(centerX - outerRadius, centerY - outerRadius,
                centerX + outerRadius, centerY + outerRadius);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setIcons has received a non-empty list.
        if (!active)
            return;
        // Paint order puts the rings at the bottom, the icons above them and the scan line and
        // pointer on top.
        drawPulseRings(canvas);
        drawIcons(canvas);
        drawScanLine(canvas);
    }
    //绘制图片
    private void drawIcons(Canvas canvas) {
        //这里将列表对象作为锁，因为它会被多个线程操作
        synchronized(this.icons) {
            for (int i = 0; i < this.icons.size(); ++i){
                ScanIcon icon = this.icons.get(i);
                //图片按各自随机的延迟依次出现
                if (icon.appearDelay > this.ringProgress) {
                    continue;
                }
                // Bitmaps freed by releaseIcons are skipped instead of drawn.
                if (icon.bitmap.isRecycled()) {
                    continue;
                }
                float iw = icon.bitmap.getWidth();
                float ih = icon.bitmap.getHeight();
                //图标的绘制有一种缩小的效果，刚开始大点，然后不断的缩小刚刚到最合适的
                //随着 ringprogress的渐渐增大，最终将会趋于icon.scale.
                float scale = icon.scale + (1f - this.ringProgress) * 0.1f;
                //透明度设置，这里应该就是为了实现一个图片闪现的效果
                float alpha = 0.7f + (1f - this.ringProgress) * 0.3f;
                this.iconPaint.setAlpha((int) (255f * alpha));
                //被扫描到的图标在500毫秒内渐隐，之后不再绘制
                if (icon.highlighted) {
                    // Example: 250 ms after highlighting, fraction is 0.5 and alpha is 0.5 × 0.7 ×
                    // 255, about 89.
                    float fraction = ((float)(System.currentTimeMillis() - icon.highlightStartTime)) / 500f;
                    if (fraction > 0 && fraction < 1) {
                        this.iconPaint.setAlpha((int) ((1f - fraction) * 0.7f * 255f));
                    } else {
                        continue;
                    }
                }
                //通过camera获取变换矩阵
                this.icoonAnimationCamera.save();
                this.icoonAnimationCamera.getMatrix(rotateIcon);
                this.icoonAnimationCamera.restore();
                //平移到图片的左边
                this.rotateIcon.preTranslate(-0.5f * iw * scale, -0.5f * ih * scale);
                //平移到图片中心
                this.rotateIcon.postTranslate(0.5f * iw * scale, 0.5f * ih * scale);
                //图片缩放
                if (scale != 1) {
                    // Applied with preScale, so the scale acts on the bitmap before the
                    // translations and the camera matrix.
                    this.rotateIcon.preScale(scale, scale);
                }
                float l = icon.bounds.left;
                float t = icon.bounds.top;
                // The matrix is built around the origin, so the canvas is moved to the icon's
                // top-left corner and moved back after drawing.
                canvas.translate(l, t);
                canvas.drawBitmap(icon.bitmap, this.rotateIcon, this.iconPaint);
                canvas.translate(-l, -t);
                // Cleared so the next icon starts from a fresh matrix.
                this.rotateIcon.reset();
                //扫描线的角度接近图标所在角度时，标记图标为已扫描
                if (this.stopRequested && Math.abs(this.targetAngle - (float)icon.angleDeg) < 20f) {
                    icon.highlighted = true;
                    icon.highlightStartTime = System.currentTimeMillis();
                }
            }
        }
    }
    //设置图片资源，初始化找到的图片和位置
    public void setIcons(List<Bitmap> list) {
        if(list != null && !list.isEmpty()) {
            // The number of angle slots is min(maxIcons, list size), so with 3 bitmaps the icons
            // sit 120° apart.
            int iconCount = maxIcons > list.size() ? list.size() : maxIcons;
            for (int i = 0; i < list.size(); ++i){
                if (maxIcons > i) {
                    Bitmap bitmap = list.get(i);
                    // A null entry is skipped but still uses its angle slot, which leaves a gap on
                    // the circle.
                    if (bitmap != null) {
                        // Created outside the lock, because the constructor only reads fields that
                        // init has set.
                        ScanIcon cn = new ScanIcon(bitmap, i, iconCount);
                        //这里将列表对象作为锁，因为它会被多个线程操作
                        synchronized(this.icons) {
                            this.icons.add(cn);
                        }
                    }
                }
            }
        }
        // Every call with a non-empty list starts the whole animation chain again and adds its
        // icons to any already held.
        if (list != null && !list.isEmpty()) {
            this.active = true;
            this.startAnimations();
        }
    }
    //清除存储的图片
    public void releaseIcons() {
        // Recycling under the lock keeps drawIcons from seeing a half-cleared list; after this the
        // list is empty and nothing more is drawn for icons.
        synchronized(this.icons) {
            for(ScanIcon icon : icons) {
                icon.bitmap.recycle();
            }
            this.icons.clear();
        }
    }
    //绘制光圈
    private void drawPulseRings(Canvas canvas) {
        // Alpha 25 of 255 makes the three white rings faint; they are drawn on top of each other,
        // so their overlaps look brighter.
        this.haloPaint.setAlpha(25);
        canvas.drawCircle((float)this.centerX, (float)this.centerY, this.outerScale * (float)this.outerRadius, this.haloPaint);
        canvas.drawCircle((float)this.centerX, (float)this.centerY, this.midScale * (float)this.midRadius, this.haloPaint);
        canvas.drawCircle((float)this.centerX, (float)this.centerY, this.innerScale * (float)this.innerRadius, this.haloPaint);
        // The center dot uses fillPaint at full alpha, so it stays opaque white.
        canvas.drawCircle((float)this.centerX, (float)this.centerY, this.pulseScale * (float)this.dotRadius, this.fillPaint);
    }

    private void drawScanLine(Canvas canvas) {
        // Skips drawing before the first lap starts and after the line has fully retracted.
        if (sweepAngle > 0f || lineFraction > 0) {
            canvas.save();
            // The line is drawn pointing down from the center; a 225° rotation at sweepAngle 0
            // turns it to 45° clockwise from the top, the same angle convention ScanIcon uses, so
            // the line points at sweepAngle + 45.
            canvas.rotate(sweepAngle + 225.0f, centerX, centerY);
            canvas.drawLine(centerX, centerY, centerX, centerY + outerRadius * lineFraction, linePaint);
            canvas.restore();

            // The pointer only shows once the line is more than 30% extended, and it fades with
            // lineFraction.
            if (lineFraction > 0.3f) {
                canvas.save();
                canvas.rotate(sweepAngle + 45.0f, centerX, centerY);
                pointerPaint.setAlpha((int) (255f * lineFraction));
                canvas.drawBitmap(pointerBitmap, null, pointerRect, pointerPaint);
                canvas.restore();
            }
            // Keeps targetAngle on the line's heading only after stopAfterCycle; drawIcons
            // compares icon angles with it.
            if (stopRequested) {
                targetAngle = sweepAngle + 45.0f;
                // sweepAngle + 45 can reach 405, so one subtraction brings it back into the 45 to
                // 360 range.
                if (targetAngle > 360f) {
                    targetAngle += -360f;
                }
            }
        }
    }
    //图标的渐入进度，图标的缩放、透明度和出现时机都与它有关
    private void animateRingProgress() {
        // Started together with startIntro, so the icons are already appearing while the ring
        // intro is still waiting out its start delay.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        valueAnimator.setDuration(1000); //持续时间
        valueAnimator.setInterpolator(new DecelerateInterpolator()); //减速插值器
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringProgress = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        //给动画添加especial listener
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.start();
    }
    //这个动画主要是对sweepAngle的影响，进一步对于竖线的旋转的影响。
    private void startSweep() {
        // No target object is given; the value reaches sweepAngle only through the update
        // listener.
        ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0f, 360.0f});
        animator.setInterpolator(new LinearInterpolator());
        // One full turn per second at a constant rate.
        animator.setDuration(1000);
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        //给动画添加especial listener
        animator.addUpdateListener(listener);
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The lap's end picks the next stage: another lap, a halt while detached, or the
                // final sweep once a stop was requested.
                if (!stopRequested) {
                    if (detached) {
                        // Leaves the loop stopped; onAttachedToWindow restarts it with a new lap.
                        sweepHalted = true;
                    } else {
                        startSweep();
                    }
                } else {
                    // A stop request takes effect only at a lap boundary, even while detached.
                    startFinalSweep();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        //给动画添加especial 监听器
        animator.addListener(animatorListener);
        animator.start();
    }
    //扫描线渐渐伸出，结束后开始旋转扫描
    private void startFadeCycle() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Accelerating growth of the line from length 0 to the full outer radius in 300 ms.
        ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineFraction = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        //给动画添加especial listener
        animator.addUpdateListener(listener);
        AnimatorListener animatorListener = new AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                // If stopAfterCycle was already called during the intro, the view skips the normal
                // laps and goes straight to the final sweep.
                if (stopRequested) {
                    startFinalSweep();
                } else {
                    startSweep();
                }

            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        };
        //给动画添加especial listener
        animatorSet.addListener(animatorListener);
        //依次执行animator
        animatorSet.playSequentially(new Animator[]{animator});
        animatorSet.start();
    }

    private void startFinalSweep() {
        AnimatorSet animatorSet = new AnimatorSet();
        // At 600ms this is faster than a normal lap; with stopRequested set, targetAngle follows
        // this sweep and marks icons as it passes.
        ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0f, 360f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(600);
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        //给动画添加especial listener
        animator.addUpdateListener(listener);
        // After the fast lap the line shrinks back from full length to zero over 300 ms; the
        // pointer disappears once lineFraction drops to 0.3 or below.
        ValueAnimator animator2 = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator2.setDuration(300);
        animator2.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener2 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineFraction = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        //给动画添加especial listener
        animator2.addUpdateListener(listener2);
        // The retraction starts only after the lap finishes, and the set's end callback runs only
        // after both are done.
        animatorSet.playSequentially(new Animator[]{animator, animator2});
        AnimatorListener finishListener = new AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                startOutro();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        };
        animatorSet.addListener(finishListener);
        animatorSet.start();
    }

    private void startAnimations() {
        // The two run in parallel; the icons do not wait for the rings.
        animateRingProgress();//刚开始圈的显示
        startIntro();//光圈依次出现
    }
    //光圈依次出现
    private void startIntro() {
        AnimatorSet animatorSet = new AnimatorSet();
        //中心圆点放大
        ValueAnimator animator2 = ObjectAnimator.ofFloat(new float[]{0.5f, 1.0f});
        animator2.setInterpolator(new OvershootInterpolator());
        animator2.setDuration(700);
        ValueAnimator.AnimatorUpdateListener listener2 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator2.addUpdateListener(listener2);
        ValueAnimator animator3 = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator3.setInterpolator(new OvershootInterpolator());
        // The outer ring takes 1000 ms, the middle 500 ms and the inner 333 ms, so the inner rings
        // finish first even though all start together.
        animator3.setDuration(1000);
        ValueAnimator.AnimatorUpdateListener listener3 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator3.addUpdateListener(listener3);
        ValueAnimator animator4 = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator4.setDuration(500);
        animator4.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener4 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                midScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator4.addUpdateListener(listener4);
        ValueAnimator animator5 = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator5.setDuration(333);
        animator5.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener5 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator5.addUpdateListener(listener5);
        //同时执行
        animatorSet.playTogether(new Animator[]{animator2, animator3, animator4, animator5});
        // Overwritten by the later setStartDelay call, so the delay that takes effect is 1000 ms.
        animatorSet.setStartDelay(500);
        //结束后显示扫描线
        AnimatorListener finishListener = new AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                // The scan line grows only after all four ring animators have finished.
                startFadeCycle();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        };
        animatorSet.addListener(finishListener);
        animatorSet.setStartDelay(1000);
        animatorSet.start();
    }

    private void startOutro() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The start delays of 225, 150, 75 and 0 ms make the rings shrink from the inside out:
        // inner ring first, then middle, outer, and the center dot last.
        ValueAnimator animator1 = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.setDuration(300);
        animator1.setStartDelay(225);
        ValueAnimator.AnimatorUpdateListener listener1 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator1.addUpdateListener(listener1);
        ValueAnimator animator2 = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator2.setInterpolator(new AccelerateInterpolator());
        animator2.setDuration(300);
        animator2.setStartDelay(150);
        ValueAnimator.AnimatorUpdateListener listener2 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator2.addUpdateListener(listener2);
        ValueAnimator animator3 = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator3.setDuration(300);
        animator3.setStartDelay(75);
        animator3.setInterpolator(new AccelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener3 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                midScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator3.addUpdateListener(listener3);
        ValueAnimator animator4 = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        animator4.setDuration(300);
        animator4.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener4 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerScale = (float)animation.getAnimatedValue();
                invalidate();
            }
        };
        animator4.addUpdateListener(listener4);
        animatorSet.playTogether(new Animator[]{animator1, animator2, animator3, animator4});

        AnimatorListener animatorListener = new AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // Called after the last ring animator ends, about 525 ms after the outro starts; with
            // no listener set, the scan ends silently.
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onScanFinished();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        };
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    public void setListener(ScanCallbacks.OnScanFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared before the check so a lap that ends after reattaching keeps looping.
        detached = false;
        // Restarts a sweep that stopped while the view was detached; sweepAngle continues from the
        // next lap's value of 0.
        if (sweepHalted) {
            sweepHalted = false;
            startSweep();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before the superclass call; it only takes effect when the current lap ends, since
        // running animators are not cancelled here.
        detached = true;
        super.onDetachedFromWindow();
    }

    public void stopAfterCycle() {
        // The current lap still finishes; the final sweep, retraction and outro follow, and then
        // the listener is called.
        this.stopRequested = true;
    }

    /**
     * Holds one icon's bitmap, its fixed position on the circle and the random timing and size
     * picked at creation.
     */
    private class ScanIcon {
        private long highlightStartTime = 0L;
        private Bitmap bitmap;
        private RectF bounds;
        private float scale;
        private float appearDelay;
        /**
         * Once true, drawIcons fades the icon out over 500 ms from highlightStartTime and then
         * stops drawing it.
         */
        private boolean highlighted;
        private int angleDeg;

        public ScanIcon(Bitmap b, int index, int limit) {
            Random random = new Random();
            this.bitmap = b;
            // Integer division: 6 icons give 60° steps, while 7 would give 51°, leaving a wider
            // gap before the first icon.
            this.angleDeg = index * (360 / limit);
            // Icons sit at 90% of orbitRadius, about 59.8 dp with a 94 dp outer radius.
            float adjRadius = 9 * orbitRadius / 10;
            float deltaX = (float)Math.sin(Math.toRadians(this.angleDeg)) * adjRadius;
            // Angle 0 is straight up and angles grow clockwise, because y is subtracted below; 90°
            // puts the icon to the right of the center.
            float deltaY = (float)Math.cos(Math.toRadians(this.angleDeg)) * adjRadius;
            float iconCenterX = centerX + deltaX;
            float iconCenterY = centerY - deltaY;
            // A random value from -9 to 9 pixels; drawing only uses the top-left corner of bounds,
            // so this nudges the icon's position diagonally.
            float offset = (random.nextBoolean() ? 1 : -1) * random.nextInt(10);
            // Final size factor between 0.8 and 1.2.
            this.scale = 0.8f + random.nextFloat() * 0.4f;
            this.appearDelay = random.nextInt(5) * 0.15f;
            // Centers the unscaled bitmap on the computed point; integer halving of odd widths or
            // heights drops half a pixel.
            this.bounds = new RectF(iconCenterX - (float)(b.getWidth() / 2) - offset, iconCenterY - (float)(b.getHeight() / 2) - offset, iconCenterX + (float)(b.getWidth() / 2) + offset, iconCenterY + (float)(b.getHeight() / 2) + offset);
        }
    }
}
