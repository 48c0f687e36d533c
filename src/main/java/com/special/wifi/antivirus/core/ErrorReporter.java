/*
 * A lazily created process-wide singleton that forwards each error, with the name of the method
 * reporting it, to ScanServiceProxy.logError.
 */
package com.special.wifi.antivirus.core;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;

public class ErrorReporter {
    private static volatile ErrorReporter instance;
    public static final Object FLAG = 1;
    public static ErrorReporter getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter();
                }
            }
        }
        return instance;
    }

    public void logError(Throwable t, String fromMethod) {
        ScanServiceProxy.logError(t, fromMethod);
    }
}
