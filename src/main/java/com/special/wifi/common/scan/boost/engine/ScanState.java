/*
 * Mutable flag that ScanTask.isFinished reads; it starts false.
 */
package com.special.wifi.common.scan.boost.engine;

public class ScanState {
    public boolean finished;

    public ScanState() {
        this.finished = false;
    }
}
