/*
 * Runs onPreReceive on the receiving thread, then posts onReceiveAsync to the shared
 * BackgroundThread2 handler, so subclasses can do slow work after onReceive returns.
 */
package com.special.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CMBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "CMBaseReceiver";
    private static int delayMillis = 500;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        onPreReceive(context, intent);
        // The posted task keeps the context and intent and uses them after onReceive has already
        // returned.
        BackgroundThread2.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onReceiveAsync(context, intent);
            }
        });
    }

    public void onPreReceive(Context context, Intent intent) {
    }

    public void onReceiveAsync(Context context, Intent intent) {
    }
}
