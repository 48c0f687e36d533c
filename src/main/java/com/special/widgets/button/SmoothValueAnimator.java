/*
 * Drives a per-frame loop on an Android Handler. start() picks a signed step from the direction
 * between the start and end values, notifies the listener, then runs a FrameStepper. The stepper
 * reports the step each frame and reposts itself while the listener asks to continue. The running
 * flag is shared by start, stop and the stepper and is checked at every frame, so stop() halts the
 * loop at the next frame.
 */
package com.special.widgets.button;

import android.os.Handler;
import android.os.Message;

public class SmoothValueAnimator
{

    private static int         MSG_FRAME       = 0x100;

    /**
     * Integer division gives 16 ms between frames, about 60 frames per second.
     */
    private static int         FRAME_DELAY_MS  = 1000 / 60;

    private static int         DEFAULT_STEP    = 7;

    private boolean            running         = false;

    private int                stepSize        = DEFAULT_STEP;

    private int                startValue;

    private int                endValue;

    private int                stepValue;

    private AnimateHandler     handler         = new AnimateHandler();

    private OnAnimateListener  listener;

    /**
     * Runs the Runnable carried by a MSG_FRAME message; this is how FrameStepper schedules its own
     * next frame.
     */
    private static class AnimateHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FRAME && msg.obj != null) {
                ((Runnable) msg.obj).run();
            }
        }
    }

    interface OnAnimateListener
    {

        /**
         * 动画开始的时候回调
         */
        void onStart();

        /**
         * 每一次准备绘制的时候回调
         */
        void onValueChanged(int value);

        /**
         * 动画结束的时候回调
         */
        void onFinish();

        /**
         * 每次绘制完毕之后准备进行下一次绘制的时候回调
         */
        boolean shouldContinue();

    }

    private SmoothValueAnimator()
    {

    }

    /**
     * The constructor is private, so instances come only from here; setListener must be called
     * before start, which calls the listener without a null check.
     */
    static SmoothValueAnimator create() {
        return new SmoothValueAnimator();
    }

    SmoothValueAnimator setListener(OnAnimateListener onAnimateListener) {
        if (onAnimateListener == null) {
            throw new IllegalArgumentException(
                    "onAnimateListener can not be null");
        }
        listener = onAnimateListener;
        return this;
    }

    /**
     * With the default step of 7, start(0, 100) steps by +7 and start(100, 0) steps by -7.
     * start(5, 5) calls onFinish without onStart and runs no frames.
     */
    void start(int startValue, int endValue) {
        running = true;
        this.startValue = startValue;
        this.endValue = endValue;

        stepValue = stepSize;
        if (this.endValue > this.startValue) {
            stepValue = Math.abs(stepSize);
        } else if (this.endValue < this.startValue) {
            stepValue = -Math.abs(stepSize);
        } else {
            running = false;
            listener.onFinish();
            return;
        }
        listener.onStart();

        // Drops a frame still queued from an earlier start so that two stepper loops don't
        // interleave; the first frame then runs at once on the calling thread.
        handler.removeMessages(MSG_FRAME);
        new FrameStepper().run();
    }

    void stop() {
        running = false;
    }

    /**
     * 每一帧数值变化的步长
     * 
     * @param stepSize
     *            步长，不大于0时使用默认值
     */
    public void setStepSize(int stepSize) {
        // Zero or a negative size falls back to 7, so the step keeps its sign only from the start
        // and end values.
        if (stepSize <= 0) {
            this.stepSize = DEFAULT_STEP;
        } else {
            this.stepSize = stepSize;
        }
    }

    class FrameStepper implements Runnable
    {

        @Override
        public void run() {
            if (!running)
                return;

            onTick();

            // The listener gets the signed step size, not a value between startValue and endValue.
            listener.onValueChanged(stepValue);

            // The loop ends only when the listener returns false here or stop() clears running.
            if (listener.shouldContinue()) {
                postNextFrame();
            } else {
                stop();
                listener.onFinish();
            }
        }

        private void onTick() {

        }

        private void postNextFrame() {
            Message message = handler.obtainMessage();
            message.what = MSG_FRAME;
            // The message carries this stepper, so AnimateHandler reruns the same instance on the
            // next frame.
            message.obj = this;
            handler.sendMessageDelayed(message, FRAME_DELAY_MS);
        }

    }

}
