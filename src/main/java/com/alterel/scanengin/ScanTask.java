package com.alterel.scanengin;

/**
 * A scan task run under a TaskControl, reporting to one listener.
 */
public interface ScanTask {

    boolean scan(TaskControl taskControl);

    String getTaskName();

    abstract class BaseTask implements ScanTask {
        protected ScanListener listener = null;

        public void addListener(ScanListener listener) {
            this.listener = listener;
        }
    }
}
