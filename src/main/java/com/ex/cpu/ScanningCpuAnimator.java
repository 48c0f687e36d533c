/*
 * Drives a 0-to-1 progress value from an endlessly repeating, linear Animation played on the given
 * view, for a listener to read. Each frame adds the elapsed time multiplied by the current speed.
 * The listener gets the value capped at 1. Once progress reaches 1 the animation is cleared and
 * onFinished is called. start resets the counters and picks the fastest rate before attaching the
 * animation.
 */
package com.ex.cpu;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ScanningCpuAnimator {

    private int frames = 0;
    private float speed = 35;
    private float progress = 0;
    private float lastTime = 0;

    private float speedIdle;
    private float speedSlow;
    private float speedMedium;
    private float speedHigh;

    private ScanningCpuView cpuView;
    private ScanAnimation animation;
    private ProgressListener progressListener;

    public ScanningCpuAnimator(ScanningCpuView cpuView) {
        this.cpuView = cpuView;
        animation = new ScanAnimation();
        animation.setRepeatCount(Animation.INFINITE);
        // The duration is 1,000,000 ms, so multiplying the interpolated fraction by 1000000 in
        // applyTransformation turns it back into elapsed milliseconds.
        animation.setDuration(1000000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // Each speed is the progress gained per millisecond. speedHigh (1/2000) fills 0 to 1 in
        // about 2 s, speedMedium in 10 s, speedSlow in 60 s and speedIdle in 300 s.
        speedIdle = 1f / 300000f;
        speedSlow = 1f / 60000;
        speedMedium = 1f / 10000f;
        speedHigh = 1f / 2000;
        speed = speedMedium;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private class ScanAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // This is the fraction of the duration since the previous frame. For example, lastTime
            // 0 and interpolatedTime 0.0005 give 500 ms, which at speedHigh adds 0.25 progress.
            float time = interpolatedTime - lastTime;

            progress += (time * 1000000) * speed;
            if (progressListener != null) {
                progressListener.onProgress(progress > 1 ? 1 : progress);
            }
            // Completion is handled only when a listener is set.
            if (progress >= 1 && progressListener != null) {
                stop();
                progressListener.onFinished();
            }
            lastTime = interpolatedTime;
        }
    }

    /**
     * lastTime must be reset with progress, or the first frame's delta would be measured from the
     * previous run's last frame.
     */
    public void start() {
        frames = 0;
        progress = 0;
        lastTime = 0;
        speed = speedHigh;
        cpuView.startAnimation(animation);
    }

    public void stop() {
        cpuView.clearAnimation();
    }

    public interface ProgressListener {

        void onProgress(float progress);

        void onFinished();
    }
}
