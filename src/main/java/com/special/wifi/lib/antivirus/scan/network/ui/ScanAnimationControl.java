package com.special.wifi.lib.antivirus.scan.network.ui;

public interface ScanAnimationControl {

    /**
     * One animation frame. In ProgressAnimator, progress is capped at 1 and extent carries the raw
     * measured download speed.
     */
    class ScanFrame {
        int step;
        float progress;
        float speed;
        float extent;

        /**
         * Builds a new instance through copy, without calling super.clone.
         */
        @Override
        public Object clone() {
            return copy();
        }

        public ScanFrame(int i, float f, float f2, float f3) {
            this.step = i;
            this.progress = f;
            this.speed = f2;
            this.extent = f3;
        }

        public ScanFrame copy() {
            return new ScanFrame(this.step, this.progress, this.speed, this.extent);
        }
    }

    public interface ScanFrameListener {
        void onFrame(ScanFrame scanFrame);

        void onFinish(boolean z);

        void onStart();
    }

    void setDuration(long j);

    void setListener(ScanFrameListener scanFrameListener);

    void start();

    void stop(boolean z);
}
