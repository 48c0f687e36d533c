/*
 * Bound service exposing the clean engine. onCreate makes sure the MoSecurityApplication singleton
 * exists before building the KSCleanerImpl binder, onBind hands that one binder to every client,
 * and onUnbind stops any scan still running.
 */
package com.alterel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alterel.keniu.security.MoSecurityApplication;

/**
 * The clean engine's service (action com.alterel.action.sdk.CleanService): binding it hands out
 * the IKSCleaner binder.
 */
public class CleanService extends Service {
    private KSCleanerImpl cleaner;

    @Override
    public void onCreate() {
        super.onCreate();
        if (MoSecurityApplication.getInstance() == null) {
            new MoSecurityApplication(getApplicationContext());
        }
        cleaner = new KSCleanerImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return cleaner;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cleaner.stopScan();
        return super.onUnbind(intent);
    }
}
