/*
 * Contract for a scan progress animation that callers configure, start and stop, while a listener
 * receives start, per-frame and finish events.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

public interface ScanAnimationControl {

    /**
     * As ProgressAnimator fills it: step is the stage from 0 to 2, progress the clamped fraction,
     * speed the shown speed and extent the measured one.
     */
    class ScanFrame {
        int step;
        float progress;
        float speed;
        float extent;

        @Override
        public Object clone() {
            return copy();
        }

        public ScanFrame(int step, float progress, float speed, float extent) {
            this.step = step;
            this.progress = progress;
            this.speed = speed;
            this.extent = extent;
        }

        public ScanFrame copy() {
            return new ScanFrame(this.step, this.progress, this.speed, this.extent);
        }
    }

    public interface ScanFrameListener {
        void onFrame(ScanFrame scanFrame);

        void onFinish(boolean cancelled);

        void onStart();
    }

    void setDuration(long duration);

    void setListener(ScanFrameListener scanFrameListener);

    void start();

    void stop(boolean cancelled);
}
