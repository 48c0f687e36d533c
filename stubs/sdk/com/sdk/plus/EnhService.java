/*
 * Stand-in for the com.sdk.plus wake SDK's EnhService (not served): the service that keeps the app
 * alive (started by WusManager.init) and that partner apps start to wake it; a start from a partner
 * (an intent naming the waking package in "from_pkg") is reported to the app's WakedResultReceiver.
 */
package com.sdk.plus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EnhService extends Service {
    public static final String EXTRA_FROM_PACKAGE = "from_pkg";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(EXTRA_FROM_PACKAGE) != null) {
            WakedResultReceiver.sendWaked(this, intent.getStringExtra(EXTRA_FROM_PACKAGE));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
