package com.special.setting.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.special.utils.LogUtils;
import com.special.utils.Logger;

/**
 * Switches logging on or off in the process this service runs in (the ":service" process), as
 * the about screen's log toggle asks with the boolean extra "isDebug".
 */
public class LogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean debug = intent.getBooleanExtra("isDebug", false);
            LogUtils.debugEnabled = debug;
            Logger.enabled = debug;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
