package com.alterel.scanengin;

/**
 * Hears a scan task's events: a task-specific code, two numbers and an object.
 */
public interface ScanListener {
    void onScanEvent(int event, int arg1, int arg2, Object obj);

    /** the name SysCacheScanTask sends its events under */
    default void callbackMessage(int event, int arg1, int arg2, Object obj) {
        onScanEvent(event, arg1, arg2, obj);
    }

    /** the name ApkScanTask sends its events under */
    default void onEvent(int event, int arg1, int arg2, Object obj) {
        onScanEvent(event, arg1, arg2, obj);
    }
}
