/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.service.JPushMessageReceiver (not served):
 * the app subclasses it and declares it for JPushInterface.ACTION_RECEIVE_MESSAGE; the SDK's
 * broadcasts are turned into the callbacks the app overrides (only onRegister here).
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        if (JPushInterface.TYPE_REGISTER.equals(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE_TYPE))) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        }
    }

    public void onRegister(Context context, String registrationId) {
    }
}
