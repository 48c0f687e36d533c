/*
 * Base for one page of the boost flow that is also a click listener. start and stop flip a running
 * flag, so onStart and onStop fire only on a real change; a second start while running does
 * nothing. Subclasses report page switches to their host through notifyHost. The class also
 * measures a TextView's drawn text.
 */
package com.special.wifi.lib.antivirus.scan;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;

public abstract class ScanTask implements View.OnClickListener {

    private boolean running;
    /**
     * Stays -1 until setTaskId is called.
     */
    private int taskId = -1;

    protected Activity activity;
    protected SelectionListener host;

    public ScanTask(Activity activity, SelectionListener host) {
        this.activity = activity;
        this.host = host;
    }

    protected abstract void onStart();

    protected abstract void onStop();

    public abstract void release();

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void start() {

        if (!isRunning()) {
            running = true;
            onStart();
        }
    }

    public void stop() {

        if (isRunning()) {
            running = false;
            onStop();
        }
    }

    public boolean isRunning() {
        return running;
    }
    
    /**
     * With no host set, the selection is silently dropped.
     */
    public void notifyHost(int pageID) {
        if (host != null) {
            host.onSelected(pageID);
        }
    }

    /**
     * A fresh Paint copies the view's typeface and pixel size, so the bounds match what the
     * TextView draws; getTextBounds measures from the baseline, so top is normally negative.
     */
    protected Rect measureText(TextView tv) {
        Paint p = new Paint();
        Rect bounds = new Rect();
        p.setTypeface(tv.getTypeface());
        p.setTextSize(tv.getTextSize());
        String text = tv.getText().toString();
        p.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

}
