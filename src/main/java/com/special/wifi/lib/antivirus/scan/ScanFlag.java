/*
 * Holds one boolean switch that stays false until setEnabled(true).
 */
package com.special.wifi.lib.antivirus.scan;

public class ScanFlag {

    private boolean enable = false;

    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnabled() {
        return enable;
    }
}
