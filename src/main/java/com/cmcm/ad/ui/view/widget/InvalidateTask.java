package com.cmcm.ad.ui.view.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Coalesces redraw requests: schedule(false) runs onInvalidate once on the next frame however
 * often it is called before then; schedule(true) runs it at once and drops the pending one.
 */
public class InvalidateTask implements Runnable {
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending;

    protected void onInvalidate() {
    }

    public void schedule(boolean immediately) {
        if (immediately) {
            handler.removeCallbacks(this);
            run();
            return;
        }
        if (!pending) {
            pending = true;
            handler.postDelayed(this, FRAME_MILLIS);
        }
    }

    @Override
    public void run() {
        pending = false;
        onInvalidate();
    }
}
