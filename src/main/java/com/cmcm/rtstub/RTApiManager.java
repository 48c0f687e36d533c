/*
 * Keeps one process-wide connection to a remote ICMRTApi service and wraps its calls so that
 * failures return false or null instead of throwing. connect binds to the first of two service
 * components that accepts the bind. The ServiceConnection then stores the binder and notifies the
 * listener, and a death recipient clears the service and reconnects a limited number of times. The
 * getters return results only while service is non-null, so callers must connect and wait for
 * onConnected before using them.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class RTApiManager {
    private static RTApiManager INSTANCE = new RTApiManager();
    private ConnectionListener listener;
    private Context context;
    private ICMRTApi service;

    /**
     * Stops a second bind from starting while one is pending. It is cleared when a connection
     * arrives, disconnects or dies, or when both bind attempts fail.
     */
    private Boolean connecting = false;
    private ServiceDeathRecipient deathRecipient = new ServiceDeathRecipient();
    private int connectCount = 0;

    static public RTApiManager getInstance() {
        return INSTANCE;
    }

    public interface ConnectionListener {
        void onConnected();
    }

    private RTApiManager() {
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            connecting = false;
            Log.d("RTApi", "onServiceConnected");
            service = ICMRTApi.Stub.asInterface(binder);

            try {
                // A death recipient is linked only while connectCount is below 4, so connections 1
                // to 4 get one. Traced through binderDied, the deaths after connections 1, 2 and 3
                // reconnect, but the death after connection 4 sees a count of 4 and does not.
                if (canRetry()) {
                    binder.linkToDeath(deathRecipient, 0);
                }
                connectCount++;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The listener is notified even when linkToDeath throws, because the catch only logs
            // the error.
            if (listener != null)
                listener.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            connecting = false;
        }
    };

    /**
     * Stores the listener and context on every call, so a later reconnect after a death reports to
     * the most recent caller. If a connection already exists, it calls onConnected at once and
     * binds nothing.
     */
    public void connect(ConnectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        if (isConnected()) {
            if (this.listener != null) {
                this.listener.onConnected();
            }
            return;
        }

        if (!connecting) {
            connecting = true;
            boolean result = false;
            // PackageChecker.isInstalled always returns true, so whether a component is used
            // depends only on the result of bindService. The second component is tried only when
            // the first bind returns false.
            if (PackageChecker.isInstalled(context, "com.cmcm.skey")) {
                Intent intent = new Intent("com.alterel.api.RT_ACCESS");
                intent.setComponent(new ComponentName("com.cmcm.skey", "com.cmcm.rtstub.RTApiService"));
                result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            if (!result) {
                if (PackageChecker.isInstalled(context, "com.cmcm.rtstub")) {
                    Intent intent = new Intent("com.alterel.api.RT_ACCESS");
                    intent.setComponent(new ComponentName("com.cmcm.rtstub", "com.cmcm.rtstub.RTApiService"));
                    result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
                if (!result) {
                    connecting = false;
                }
            }
        }
    }

    public boolean isAvailable() {
        if (!isConnected()) return false;
        try {
            return service.isMonitoring();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<RTRunningAppProcessInfo> getRunningProcesses() {
        if (!isConnected()) return null;
        try {
            return service.getRunningProcesses();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public RTBatteryStats getBatteryStats() {
        if (!isConnected()) return null;
        try {
            return service.getBatteryStats();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only checks that a service interface is stored; it does not ask the remote side whether it
     * is still alive.
     */
    public boolean isConnected() {
        return (service != null);
    }

    private class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.d("RTApi", "binderDied");
            // Clearing service makes every getter return null or false until onServiceConnected
            // runs again.
            service = null;
            connecting = false;
            if (canRetry()) {
                RTApiManager.this.connect(listener, context);
            }
        }
    }

    private boolean canRetry() {
        return connectCount < 4;
    }
}
