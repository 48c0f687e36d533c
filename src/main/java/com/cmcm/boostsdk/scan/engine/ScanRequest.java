/*
 * Describes one scan: a bitmask of task type flags, a mode, and per-type config objects in extras
 * keyed by flag.
 */
package com.cmcm.boostsdk.scan.engine;

import android.util.SparseArray;

public class ScanRequest {
    public int flags = 0;
    public boolean skipCache = false;
    public int mode = 0;
    public SparseArray<Object> extras = new SparseArray<>();
}
