package com.special.setting.easteregg;

import android.os.SystemClock;
import android.view.View;

/**
 * Counts quick taps on a view. The listener fires on the fifth tap when each tap follows the
 * previous one within 500 ms; a slower tap starts the count again.
 */
public class ClickCounter implements View.OnClickListener {

    private static final int DEFAULT_CLICK_COUNT = 5;
    private static final long DEFAULT_INTERVAL_MS = 500L;

    private final int clickCount;
    private final long intervalMs;
    private final OnMultiClickListener listener;
    private int count;
    private long lastClickTime;

    public interface OnMultiClickListener {
        void onClick(View v);
    }

    public ClickCounter(int clickCount, long intervalMs, OnMultiClickListener listener) {
        this.clickCount = clickCount;
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    public static void setDefaultMultiClickListener(View view, OnMultiClickListener listener) {
        if (view != null) {
            view.setOnClickListener(new ClickCounter(DEFAULT_CLICK_COUNT, DEFAULT_INTERVAL_MS, listener));
        }
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (count > 0 && now - lastClickTime > intervalMs) {
            count = 0;
        }
        lastClickTime = now;
        count++;
        if (count >= clickCount) {
            count = 0;
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
