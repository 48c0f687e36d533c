package com.alterel.scanengin;

/**
 * A scan task run under a ScanControl, reporting to one listener.
 */
public interface ScanTaskBase {

    boolean startScan(ScanControl scanControl);

    String getTaskName();

    abstract class Stub implements ScanTaskBase {
        protected ScanListener scanListener = null;

        public void addListener(ScanListener listener) {
            this.scanListener = listener;
        }
    }
}
