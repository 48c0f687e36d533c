/*
 * Base for one scan screen step: start2 and stop flip a running flag and call the subclass hooks
 * onStart and onStop only when that state actually changes, so repeated calls are ignored.
 * Subclasses report choices through notifyListener and receive clicks as a View.OnClickListener.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;

public abstract class BaseScanStep implements android.view.View.OnClickListener {
    private int requestCode;
    private boolean running;
    protected FragmentActivity activity;
    protected SelectionListener listener;

    protected abstract void onStart();

    protected abstract void onStop();

    public BaseScanStep(FragmentActivity fragmentActivity, SelectionListener selectionListener) {
        // Stays -1 until setRequestCode is called; onActivityResult is an empty hook subclasses
        // may override.
        this.requestCode = -1;
        this.activity = fragmentActivity;
        this.listener = selectionListener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void start2() {
        if (!isRunning()) {
            this.running = true;
            onStart();
        }
    }

    public void stop() {
        if (isRunning()) {
            this.running = false;
            onStop();
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Does nothing when no SelectionListener was supplied.
     */
    public void notifyListener(int index) {
        if (this.listener != null) {
            this.listener.onSelected(index);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void pauseScanning();

    public abstract void onCancel();
}
