/*
 * Draws white circles that grow from the view's centre, each expanding from initialRadius toward
 * maxRadius over duration milliseconds while fading out. start() sets running and begins a
 * self-reposting runnable that tries to add a ripple every speed milliseconds. onDraw computes
 * each ripple's radius and alpha from elapsed wall-clock time, removes expired ripples, and
 * re-invalidates every 10 ms while any remain. maxRadius follows the view size unless it has been
 * set explicitly.
 */
package com.special.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 绘笔
    private float initialRadius; // 波纹最初半径
    private float maxRadius; // 扩散圆最大半径
    /**
     * Set by setMaxRadius so that onSizeChanged no longer overwrites an explicit radius.
     */
    private boolean hasMaxRadius;
    private long duration = 2000; // 波纹从创建到消失的时间
    private int speed = 500; // 两个波纹的颗发射间隔
    private List<Ripple> waves = new ArrayList<>(); // 波纹集合
    private boolean running; // 标记是否开启发射波纹
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addWave();
                // The runnable reposts itself on the view's queue; the chain ends once running is
                // false.
                postDelayed(waveRunnable, speed);
            }
        }
    };
    /**
     * Fraction of the smaller view side used as the maximum diameter.
     */
    private float maxRadiusRate = 0.85f;
    /**
     * Time the last ripple was added; starts at 0, so the first addWave call always adds one.
     */
    private long lastWaveTime;
    /**
     * Maps the elapsed fraction of duration to the fraction of growth.
     */
    private Interpolator interpolator = new LinearInterpolator();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!hasMaxRadius) {
            // For a 400x300 view with rate 0.85: min(400, 300) = 300, and 300 × 0.85 / 2 = 127.5.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    /**
     * Takes effect only at the next onSizeChanged, and only if no explicit max radius was set.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            // Runs the first tick synchronously so that a ripple is added at once.
            waveRunnable.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Iterator<Ripple> iterator = waves.iterator();

        while (iterator.hasNext()) {
            Ripple wave = iterator.next();
            float radius = wave.getRadius();

            // 超过一定时间后删除波纹
            long passTime = System.currentTimeMillis() - wave.startTime;
            if (passTime < duration) {
                // The shared paint is set to white with each ripple's own alpha just before its
                // circle is drawn.
                paint.setColor(Color.WHITE);
                paint.setAlpha(wave.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        // Once the list is empty, this redraw loop stops until addWave invalidates again.
        if (waves.size() > 0) {
            // 保持视图绘制
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.hasMaxRadius = true;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * 添加一个波纹, 距上一个波纹不足发射间隔时跳过
     */
    private void addWave() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastWaveTime < speed) {
            return;
        }
        Ripple ripple = new Ripple();
        waves.add(ripple);
        invalidate();
        lastWaveTime = currentTimeMillis;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator is replaced by a linear one, so getRadius can always call it.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class Ripple {
        private long startTime = System.currentTimeMillis(); // 波纹初始创建的时间

        /**
         * 获得透明度，随着半径增加，透明度逐渐减小
         */
        int getAlpha() {
            // d is the share of the growth already covered; halfway gives d = 0.5 and alpha (int)
            // 6.375 = 6, so alpha falls from 12 toward 0 out of 255.
            double d = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (12.75 - d * 12.75);
        }

        /**
         * 获得半径, 随着时间增加, 半径逐渐变大
         */
        float getRadius() {
            // For example, 1000 ms into a 2000 ms duration gives rate 0.5, which is then passed
            // through the interpolator.
            float rate = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(rate) * (maxRadius - initialRadius);
        }
    }
}
