/*
 * Base click listener that forwards a click to onSingleClick only when intervalMs (default 1000)
 * have passed since the last forwarded click; dropped clicks don't restart the wait.
 */
package com.special.picturerecovery.helper;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private int intervalMs = 0;
    private long lastClickTime = 0;

    public DebouncedClickListener(int ms) {
        intervalMs = ms;
    }

    public DebouncedClickListener() {
        this(1000);
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < intervalMs) {
            return;
        }
        onSingleClick(v);
        // Stamped after the handler returns, so the interval counts from the end of handling.
        lastClickTime = System.currentTimeMillis();
    }

    public abstract void onSingleClick(View v);
}
