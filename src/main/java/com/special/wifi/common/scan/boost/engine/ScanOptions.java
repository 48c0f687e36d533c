package com.special.wifi.common.scan.boost.engine;

import java.util.HashMap;
import java.util.Map;

public class ScanOptions {
    public int key;
    public boolean enabled;
    public int priority;
    /**
     * ScanEngine looks here under ScanFlags.FLAG_PROCESS for a ScanConfig; any other value falls back
     * to a default config.
     */
    public Map<Integer, Object> extras;

    public ScanOptions() {
        this.key = 0;
        this.enabled = false;
        this.priority = 0;
        this.extras = new HashMap<>();
    }
}
