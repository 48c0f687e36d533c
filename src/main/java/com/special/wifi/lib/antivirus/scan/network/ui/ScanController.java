/*
 * Process-wide singleton that relays scan outcomes to a NetworkCheck: setListeners supplies it,
 * update marks the check done with a code, and complete uploads it; calls made before setListeners
 * do nothing. cancelNotifications clears two posted notifications without needing the instance.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;
import com.special.wifi.lib.antivirus.scan.network.probe.ThreatResult;

public class ScanController {
    /**
     * Marked volatile so the double-checked locking in getInstance never sees a half-built
     * instance; the Context from the first call is kept for the life of the process, and later
     * ones are ignored.
     */
    static volatile ScanController instance = null;
    private final Context context;
    private boolean dismissed = false;
    private NetworkCheck resultListener;
    private ThreatResult result;

    public static ScanController getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanController.class) {
                if (instance == null) {
                    instance = new ScanController(context);
                }
            }
        }
        return instance;
    }

    private ScanController(Context context) {
        this.context = context;
    }

    public void setListeners(ThreatResult result, NetworkCheck networkCheck) {
        this.result = result;
        this.resultListener = networkCheck;
    }

    /**
     * Does nothing until setListeners has supplied a NetworkCheck. The listener is marked done
     * before the error code (the peak speed, saved with the AP record) is stored.
     */
    public void update(int errorCode) {
        if (this.resultListener != null) {
            this.resultListener.markDone();
            this.resultListener.setErrorCode(errorCode);
        }
    }

    public void release() {
    }

    public void complete() {
        if (this.resultListener != null) {
            this.resultListener.uploadCheck();
        }
    }

    public static void cancelNotifications() {
        // "notification" is the system service name for NotificationManager, and the two numbers
        // are the notification ids passed to cancel.
        NotificationManager notificationManager = (NotificationManager) ContextHolder.getContext().getSystemService("notification");
        notificationManager.cancel(1810);
        notificationManager.cancel(1028);
    }
}
