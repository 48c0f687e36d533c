/*
 * Wraps one string key, posted as an EventBus event payload.
 */
package com.special.wifi.lib.antivirus.scan;

public class ScanKey {
    
    private String key;

    public ScanKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
