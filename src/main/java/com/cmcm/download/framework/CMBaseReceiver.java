/*
 * Base class for broadcast receivers that times the synchronous part of each broadcast and passes
 * the rest to a background handler. Subclasses keep short work in handleReceive and put slower
 * work in onReceiveMain. The Context and Intent given to onReceive are captured by the posted
 * Runnable and reused there.
 */
package com.cmcm.download.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcm.download.DownloadConfig;
import com.special.concurrent.background.BackgroundThread;

/**
 * Splits each broadcast in two: handleReceive runs synchronously inside onReceive, then
 * onReceiveMain is posted to BackgroundThread's handler and runs after onReceive has returned.
 */
public abstract class CMBaseReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (isReceiverValid()) {
            final long startTime = System.currentTimeMillis();
            handleReceive(context, intent);

            long duration;
            if (DownloadConfig.DEBUG) {
                duration = System.currentTimeMillis() - startTime;
                // In debug builds a synchronous phase of 500 ms or longer throws, so a slow
                // handleReceive fails loudly. For example, 620 ms throws, while 499 ms is only
                // logged.
                if (duration >= 500) {
                    throw new RuntimeException(getClass().getName()
                            + ".onReceiveInter() takes " + duration + "ms !");
                }
            }
            duration = System.currentTimeMillis() - startTime;
            Log.d("CMBaseReceiver", getClass().getName() + " " + duration
                    + "ms");

            // Because the work is posted, onReceiveMain runs later on BackgroundThread's handler,
            // after onReceive has returned. It must not rely on the broadcast still being in
            // progress.
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onReceiveMain(context, intent);
                }
            });

        } else {
            Log.e("CMBaseReceiver",
                    "CMBaseReceiver invalid " + intent != null ? intent
                            .getAction() : null);
        }
    }

    public abstract void handleReceive(final Context context,
            final Intent intent) ;

    public abstract void onReceiveMain(final Context context,
            final Intent intent);

    public final boolean isReceiverValid() {
        return true;
    }
}
