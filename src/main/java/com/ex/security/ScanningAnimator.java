/*
 * Drives a scan progress value from 0 to 1 by using an endless Android Animation as a frame clock:
 * each frame turns elapsed animation time into progress at a speed picked from the current phase
 * and progress. When the view is a ScanningShieldView, its red-dot events record the latest dot
 * index per category and set the changed flag; with doubleSpeed off they also lower the speed.
 * reset() zeroes the state and starts the sweep on the view, and each frame then reports clamped
 * progress to the callback. Reaching 1 stops the animation and calls onFinished, but only if a
 * callback is set.
 */
package com.ex.security;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.special.widgets.view.ScanningShieldView;

/**
 * Class : ScanningAnimator
 * Desc  : 扫描刷新管理器
 */
public class ScanningAnimator {
    private View view;
    private int state = 0;
    /**
     * -1 means no phase and is restored by stop(); phases 5 and 7 override the speed, and phase 4
     * doubles the normal speed while doubleSpeed is on.
     */
    private int phase = -1;
    /**
     * Progress units per millisecond of animation time; a speed of 1/6000 fills progress from 0 to
     * 1 in about 6 seconds.
     */
    private float speed = 0.00033333333f;
    /**
     * Can pass 1 on the last frame; callers only ever see it clamped to 1.
     */
    private float progress = 0;
    /**
     * The interpolatedTime of the previous frame, so each frame measures only its own time slice.
     */
    private float lastTime = 0;
    /**
     * Set by any red-dot event and cleared by reset() and by setPhase(6).
     */
    private boolean changed = false;
    private int indexA = 0;
    private int indexB = 0;
    private int indexC = 0;
    /**
     * Each flag keeps its listener from re-entering while it updates its index and the speed.
     */
    private boolean updatingA = false;
    private boolean updatingB = false;
    private boolean updatingC = false;
    private boolean doubleSpeed = true;
    private ProgressCallback callback;

    private SweepAnimation sweepAnimation;
    private float fastSpeed;
    private float normalSpeed;
    private float slowSpeed;

    public ScanningAnimator(View view) {

        this.view = view;
        if(this.view instanceof ScanningShieldView){
            ((ScanningShieldView) this.view).setRedDotListener(new ScanningShieldView.RedDotListener() {

                @Override
                public void onMalwareDot(int index) {
                    if(!updatingA && indexA != index){
                        updatingA = true;
                        if(!doubleSpeed){
                            // 1/speed is milliseconds per unit of progress; this adds 660 ms for
                            // each dot advanced, spread over the progress still left. For example,
                            // at speed 1/6000 and progress 0.5, one dot gives 6000 + 660/0.5 =
                            // 7320, so speed becomes 1/7320.
                            speed = 1f / (1f / speed + 660f * (index - indexA) / (1f - progress));
                        }
                        indexA = index;
                        changed = true;
                        updatingA = false;
                    }
                }

                @Override
                public void onBrowsingDot(int index) {
                    if(!updatingB && indexB != index){
                        updatingB = true;
                        if(!doubleSpeed){
                            speed = 1f / (1f / speed + 660f * (index - indexB) / (1f - progress));
                        }
                        indexB = index;
                        changed = true;
                        updatingB = false;
                    }
                }

                @Override
                public void onProtectionDot(int index) {
                    if(!updatingC && indexC != index) {
                        updatingC = true;
                        if(!doubleSpeed){
                            speed = 1f / (1f / speed + 660f * (index - indexC) / (1f - progress));
                        }
                        indexC = index;
                        changed = true;
                        updatingC = false;
                    }
                }
            });
        }
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setRepeatCount(Animation.INFINITE);
        // With a 1,000,000 ms duration and a linear interpolator, a change in interpolatedTime
        // times 1,000,000 is exactly the elapsed milliseconds, which the speed math relies on.
        sweepAnimation.setDuration( 1000000);
        sweepAnimation.setInterpolator(new LinearInterpolator());//线性效果插值器，不会忽快忽慢
        sweepAnimation.setAnimationListener(new Animation.AnimationListener() {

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
        // These are per-millisecond rates: slow fills in 60 s, normal in 6 s, a fast of 0.001 in 1
        // s, and 0.0005 in 2 s.
        slowSpeed = 1.6666667e-05f;
        normalSpeed = 0.00016666666f;
        if(doubleSpeed){
            fastSpeed = 0.001f;
            speed = normalSpeed;
        }else{
            fastSpeed = 0.0005f;
            speed = normalSpeed;
        }
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Restarts from zero. Each frame picks a new speed only after it has advanced progress, so the
     * speed set here applies to the first frame alone.
     */
    public void reset(){
        progress = 0;
        lastTime = 0;
        indexA = 0;
        indexB = 0;
        indexC = 0;
        changed = false;
        if(doubleSpeed){
            speed = slowSpeed * 2;
        }else{
            speed = slowSpeed;
        }
        view.startAnimation(sweepAnimation);
    }

    /**
     * Clearing the animation halts frames, so progress and callbacks stop until reset() starts the
     * sweep again.
     */
    public void stop(){
        phase = -1;
        view.clearAnimation();
    }

    /**
     * Phase 6 leaves the current phase as it is and only clears the changed flag; any other value
     * becomes the phase.
     */
    public void setPhase(int phase){
        switch (phase){
            case 5:
                this.phase = 5;
                break;
            case 6:
                this.changed = false;
                break;
            case 7:
                this.phase = 7;
                break;
            default:
                this.phase = phase;
                break;
        }
    }

    /**
     * Sets running to false, so getTransformation stops re-anchoring the start time and animation
     * time follows the clock again from the held value.
     */
    public void pause(){
        sweepAnimation.pause();
    }

    /**
     * Sets running so the next frame captures the elapsed time and later frames hold it;
     * invalidate requests a redraw so that frame happens.
     */
    public void resume(){
        sweepAnimation.resume();
        view.invalidate();
    }

    public interface ProgressCallback {
        void onProgress(float progress);
        void onFinished();
    }

    /**
     * Does not transform the view; it only uses each frame's interpolated time to advance the
     * shared progress and speed of the outer class.
     */
    private class SweepAnimation extends Animation {
        private long pausedAt = 0;
        private boolean running = false;
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
           // interpolatedTime 为当前动画基于时间的进度值
            float diff = interpolatedTime - lastTime;
            // Stored before the callbacks below, so a reset() from one of them zeroes lastTime and
            // the first frame after the restart measures from zero.
            lastTime = interpolatedTime;
            // A 16 ms frame gives diff = 0.000016, which is 16 ms; at normalSpeed that adds
            // 16/6000, about 0.0027 progress.
            float step = diff * 1000000f * speed;//执行速度 并转换单位 与相应的相位相关
            progress += step;
            // Order of precedence: phase 5, then phase 7, then progress above 0.8 (slow), then
            // phase 4. The result only affects the next frame.
            if(phase == 5){
                speed = fastSpeed;
            }
            else if(phase == 7){
                // Six times normal is 0.001 per ms, the same rate as the double-speed fast
                // setting.
                speed = normalSpeed * 6;
            }
            else if (progress > 0.8){
                speed = slowSpeed;
            }else{
                if(doubleSpeed) {
                    if(phase == 4){
                        speed = normalSpeed * 2;
                    }else {
                        speed = normalSpeed;
                    }
                }
                else
                    speed = normalSpeed;
            }

            if (callback != null) {
                callback.onProgress(progress > 1f ? 1f : progress);
            }
            if (progress >= 1f) {
                if (callback != null) {
                    // stop() runs before onFinished, so the phase is already -1 and frames have
                    // stopped when the listener acts. Without a callback, the animation keeps
                    // running past 1.
                    stop();
                    callback.onFinished();
                }
            }
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation t) {
            // 标记为 true 时固定已播放时长，使动画停在当前进度
            if(running && pausedAt == 0){
                pausedAt = currentTime - getStartTime();
            }
            if(running){
                setStartTime(currentTime - pausedAt);
            }
            return super.getTransformation(currentTime, t);
        }

        public void resume() {
            pausedAt = 0;
            running = true;
        }

        public void pause() {
            running = false;
        }
    }
}
