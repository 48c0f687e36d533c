/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.service.WakedResultReceiver (not served):
 * the app subclasses it and declares it for ACTION_WAKED; when another app's SDK wakes this app (the
 * SDK's DActivity is started), the SDK tells it how it was woken through onWake.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {
    public static final String ACTION_WAKED = "cn.jpush.android.intent.WakedReceiver";
    public static final String EXTRA_WAKE_TYPE = "wake_type";
    /** Woken by starting one of the app's activities. */
    public static final int WAKE_TYPE_ACTIVITY = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_WAKED.equals(intent.getAction())) {
            return;
        }
        int type = intent.getIntExtra(EXTRA_WAKE_TYPE, 0);
        onWake(context, type);
        onWake(type);
    }

    public void onWake(Context context, int wakeType) {
    }

    public void onWake(int wakeType) {
    }
}
