package com.alterel.scanengin;

/**
 * What a running task may ask of its control.
 */
public interface TaskControl {
    /** ScanController.STATUS_* */
    int getStatus();

    boolean isStopped();
}
