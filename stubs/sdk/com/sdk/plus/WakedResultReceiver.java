/*
 * Stand-in for the com.sdk.plus wake SDK's WakedResultReceiver (not served): the app subclasses it
 * and declares it for ACTION_RESULT; the SDK's broadcasts become onReceivedCid (after init) and
 * onWaked (when a partner app woke this one through EnhActivity or EnhService).
 */
package com.sdk.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class WakedResultReceiver extends BroadcastReceiver {
    public static final String ACTION_RESULT = "com.sdk.plus.action.WAKED_RESULT";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_WAKED = "waked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RESULT.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra(EXTRA_CID)) {
            onReceivedCid(intent.getStringExtra(EXTRA_CID));
        }
        if (intent.getBooleanExtra(EXTRA_WAKED, false)) {
            onWaked(context, intent);
        }
    }

    public abstract void onWaked(Context context, Intent intent);

    public abstract void onReceivedCid(String cid);

    static void sendWaked(Context context, String from) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_WAKED, true);
        intent.putExtra("from", from);
        context.sendBroadcast(intent);
    }
}
