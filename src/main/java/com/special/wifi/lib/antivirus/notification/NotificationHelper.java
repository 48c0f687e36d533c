/*
 * Wraps the system NotificationManager in a lazily created singleton. The singleton cancels
 * notifications by id, removes each id from its own tracked list, and reports it through
 * ScanServiceProxy.log.
 */
package com.special.wifi.lib.antivirus.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;

import java.util.ArrayList;

public class NotificationHelper {

    /**
     * The manager is fetched from ContextHolder when the singleton is built, so ContextHolder must
     * already hold a context before the first getInstance call.
     */
    private NotificationManager notificationManager = (NotificationManager) ContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    private ArrayList<Integer> notificationIds = new ArrayList<>();

    public static NotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so exactly one instance
     * is created, with no explicit locking.
     */
    private static class InstanceHolder {
        public static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    public void cancel(int notificationId){
        synchronized (InstanceHolder.INSTANCE) {
            try {
                notificationManager.cancel(notificationId);
                if(notificationIds.contains(notificationId)) {
                    // Integer.valueOf selects remove(Object); a plain int would call
                    // remove(index), so cancel(1811) would try to remove position 1811.
                    notificationIds.remove(Integer.valueOf(notificationId));
                }
                ScanServiceProxy.log(notificationId);
            } catch(Throwable e) {

            }
        }
    }
}
