/*
 * Turns elapsed time into a three-stage progress readout, with a displayed speed, for a speed test
 * view: an endless Animation calls nextFrame on each frame, and nextFrame blends the live download
 * speed from WifiSpeedMonitor into the shown value. Stage 0 covers the first 500 ms and ramps up,
 * stage 1 tracks the measurement with random jitter, and stage 2 covers the last 500 ms and winds
 * down. The listener gets onStart, one onFrame per frame, and onFinish once the stop posted to the
 * view runs and resets all state.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.special.common.break_animation.ActivityLauncher;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.scan.network.WifiSpeedMonitor;
import com.special.wifi.lib.antivirus.view.SpeedTestProgressView;

import java.util.Random;

public class ProgressAnimator implements ScanAnimationControl {
    private final ProgressAnimation animation;
    ScanFrameListener frameListener;
    private float currentSpeed = 0.0f;
    private float firstStop;
    private float lastSpeed = 0.0f;
    private long duration;
    private float progress = 0.0f;
    private float progressPerMs = 0.0f;
    private final SpeedTestProgressView progressView;
    private boolean running = false;
    private boolean stopPosted = false;
    private float secondStop;
    private float segmentLength = 0.0f;
    private int stage;
    private float stageStart = 0.0f;
    private long startTime;
    private long lastElapsed;

    public ProgressAnimator(SpeedTestProgressView progressView, long duration) {
        this.progressView = progressView;
        this.duration = duration;
        this.animation = new ProgressAnimation();
        // Repeats forever with a long duration only so that applyTransformation keeps firing; its
        // interpolated time is unused, and progress comes from uptimeMillis instead.
        this.animation.setRepeatCount(-1);
        this.animation.setDuration(1000000);
        this.animation.setInterpolator(new LinearInterpolator());
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void start() {
        // A duration of 10000 ms gives progressPerMs 0.0001, firstStop 0.05 and secondStop 0.95.
        // These are recomputed on every call, even while already running.
        this.progressPerMs = 1.0f / this.duration;
        this.firstStop = this.progressPerMs * 500.0f;
        this.secondStop = 1.0f - (this.progressPerMs * 500.0f);
        if (!this.running) {
            this.progressView.startAnimation(this.animation);
            this.startTime = SystemClock.uptimeMillis();
            this.running = true;
            if (this.frameListener != null) {
                this.frameListener.onStart();
            }
        }
    }

    @Override
    public void stop(boolean cancelled) {
        // stopPosted keeps the frames that still arrive after progress reaches 1 from posting a
        // second stop; running is cleared only when the posted runnable runs.
        if (!this.running || this.stopPosted) {
            return;
        }
        if (this.progressView != null) {
            this.stopPosted = true;
            this.progressView.post(new Runnable() {
                @Override
                public void run() {
                    ProgressAnimator.this.progressView.clearAnimation();
                    ProgressAnimator.this.running = false;
                    ProgressAnimator.this.stopPosted = false;
                    ProgressAnimator.this.reset();
                    if (ProgressAnimator.this.frameListener != null) {
                        ProgressAnimator.this.frameListener.onFinish(cancelled);
                    }
                }
            });
        }
    }

    @Override
    public void setListener(ScanFrameListener scanFrameListener) {
        this.frameListener = scanFrameListener;
    }

    public ScanFrame nextFrame() {
        if (this.progress >= 1.0f) {
            stop(false);
            return null;
        }
        long elapsed = SystemClock.uptimeMillis() - this.startTime;
        // Progress gained since the last frame, e.g. 16 ms at 0.0001 per ms adds 0.0016.
        float step = ((float) (elapsed - this.lastElapsed)) * this.progressPerMs;
        // The stage is judged before this frame's step is added; entering a new stage restarts the
        // per-stage state at the current progress.
        int stageOf = stageOf(this.progress);
        if (this.stage != stageOf) {
            resetStage();
            this.stage = stageOf;
        }
        float downSpeed = WifiSpeedMonitor.getInstance(ContextHolder.getContext()).getDownSpeed();
        float speed = downSpeed;
        // Stage 0 ramps up, stage 1 follows the measured speed, stage 2 winds down
        if (downSpeed != 0.0f) {
            if (stageOf == 0) {
                speed = computeSpeed(this.firstStop, downSpeed, (this.progress - this.stageStart) + step);
            } else if (stageOf == 1) {
                speed = adjustSpeed(this.secondStop, downSpeed, (this.progress - this.stageStart) + step);
            } else if (stageOf == 2) {
                speed = residualSpeed(0.99f, downSpeed, (this.progress - this.stageStart) + step);
            }
        }
        this.progress += step;
        this.lastElapsed = elapsed;
        // Progress is clamped to 1; the last value carries the raw measurement.
        return new ScanFrame(this.stage, this.progress > 1.0f ? 1.0f : this.progress, speed, downSpeed);
    }

    private int stageOf(float position) {
        if (position <= this.firstStop) {
            return 0;
        }
        if (position <= this.secondStop) {
            return 1;
        }
        return 2;
    }

    /**
     * Ramps from 0 to target as covered grows over segmentLength, which the first call in a stage
     * fixes as stop minus progress: going from progress 0 to stop 0.05, a covered value of 0.01
     * gives 20% of target. Past stop it returns target. While currentSpeed is positive, the result
     * is also capped at a tenth of it, which keeps each stage 1 correction small.
     */
    private float computeSpeed(float stop, float target, float covered) {
        if (this.progress >= stop) {
            return target;
        }
        if (this.segmentLength == 0.0f) {
            this.segmentLength = stop - this.progress;
        }
        float speed = target * (covered / this.segmentLength);
        if (speed > target) {
            speed = target;
        }
        if (this.currentSpeed > 0.0f) {
            if (speed > this.currentSpeed * 0.1f) {
                speed = this.currentSpeed * 0.1f;
            }
        }
        this.lastSpeed = speed;
        return this.lastSpeed;
    }

    /**
     * Seeds currentSpeed with the first measurement. Within 5% of the measurement it may jitter by
     * a factor between about 0.967 and 1.033; otherwise it may step toward the measurement by a
     * computeSpeed ramp. Whether either happens depends on ActivityLauncher.chance. The result is
     * never negative, and a non-positive measurement gives 0.
     */
    private float adjustSpeed(float stop, float measured, float covered) {
        if (this.currentSpeed == 0.0f) {
            this.currentSpeed = measured;
        }
        if (measured > 0.0f) {
            float diff = measured - this.currentSpeed;
            float ratio = diff / this.currentSpeed;
            if (!(ratio > 0.05f) && !(ratio < -0.05f)) {
                if (ActivityLauncher.chance(45)) {
                    float random = ((new Random().nextFloat() - 0.5f) / 15.0f) + 1.0f;
                    if (this.currentSpeed != 0.0f) {
                        this.currentSpeed *= random;
                    } else {
                        this.currentSpeed = random * measured;
                    }
                }
            } else if (ActivityLauncher.chance(60)) {
                if (diff > 0.0f) {
                    this.currentSpeed += computeSpeed(stop, diff, covered);
                } else {
                    this.currentSpeed -= computeSpeed(stop, -diff, covered);
                }
            }
            if (this.currentSpeed < 0.0f) {
                this.currentSpeed = 0.0f;
            }
        } else {
            this.currentSpeed = 0.0f;
        }
        return this.currentSpeed;
    }

    private float residualSpeed(float stop, float measured, float covered) {
        // Falls from the measurement toward 0 as progress nears 0.99, and is 0 from there on.
        return measured - computeSpeed(stop, measured, covered);
    }

    private void reset() {
        this.startTime = 0;
        this.lastElapsed = 0;
        this.progress = 0.0f;
        this.stage = 0;
        resetStage();
    }

    /**
     * Zeroing currentSpeed also lifts the tenth-of-current cap in computeSpeed until adjustSpeed
     * seeds it again.
     */
    private void resetStage() {
        this.segmentLength = 0.0f;
        this.stageStart = this.progress;
        this.lastSpeed = 0.0f;
        this.currentSpeed = 0.0f;
    }

    private class ProgressAnimation extends Animation {
        private ProgressAnimation() {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // A null frame means progress reached 1 and a stop was requested.
            ScanFrame frame = ProgressAnimator.this.nextFrame();
            if (ProgressAnimator.this.frameListener != null && frame != null) {
                ProgressAnimator.this.frameListener.onFrame(frame);
            }
        }
    }
}
