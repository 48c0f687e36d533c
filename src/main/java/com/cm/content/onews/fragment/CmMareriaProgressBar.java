/*
 * A ProgressBar whose start and stop calls switch indeterminate mode on and off, so the platform
 * runs its spin animation only while started. startSpinning and stopSpinning are aliases that go
 * through the same two calls.
 */
package com.cm.content.onews.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress circle: turns while started, stands still when stopped.
 */
public class CmMareriaProgressBar extends ProgressBar {

    public CmMareriaProgressBar(Context context) {
        super(context);
    }

    public CmMareriaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        setIndeterminate(true);
    }

    public void stopProgress() {
        setIndeterminate(false);
    }

    public void startSpinning() {
        startProgress();
    }

    public void stopSpinning() {
        stopProgress();
    }
}
