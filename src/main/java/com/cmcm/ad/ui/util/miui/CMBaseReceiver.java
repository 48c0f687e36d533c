/*
 * Base broadcast receiver that splits handling into two hooks. onReceive is final: it calls
 * onPreReceive synchronously, then posts onPostReceive to the main looper. The second hook
 * therefore runs on the main thread after onReceive has returned. Both hooks default to doing
 * nothing, so subclasses override only the phase they need.
 */
package com.cmcm.ad.ui.util.miui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class CMBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "CMBaseReceiver";
    private static int delayMillis = 500;

    public CMBaseReceiver() {
        super();
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        onPreReceive(context, intent);

        // A new Handler is created for each broadcast, and the posted runnable captures the
        // context and intent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPostReceive(context, intent);
            }
        });

    }

    /**
     * 前处理接收的广播
     *
     * @param context 上下文
     * @param intent  接收到的广播
     */
    public void onPreReceive(final Context context, final Intent intent) {
        return;
    }

    /**
     * 后处理接收的广播
     *
     * @param context 上下文
     * @param intent  接收到的广播
     */
    public void onPostReceive(final Context context, final Intent intent) {
        return;
    }
}
