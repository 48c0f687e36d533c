/*
 * Mutable per-app scan record with public fields, a map of ScanEntry objects by string key and one
 * ScanSnapshot; it has no logic, so callers keep its fields consistent.
 */
package com.cmcm.boostsdk.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App scan state holder.
 */
public class AppScanState {
    public String packageName = null;
    public boolean scanned = false;
    public boolean enabled = false;
    public int count = 0;
    public String label = null;

    /**
     * The map and the snapshot are final references whose contents can still change, so callers
     * fill them in place instead of replacing them.
     */
    public final HashMap<String, ScanEntry> entries = new HashMap<String, ScanEntry>();

    public int version = 0;

    public final ScanSnapshot snapshot = new ScanSnapshot();

    /**
     * Each entry carries its own tag set, created empty with the entry.
     */
    public static final class ScanEntry {
        public String pkg = null;
        public int level = 0;
        public boolean flagged = false;
        public final Set<String> tags = new HashSet<String>();
    }

    public static final class ScanSnapshot {
        public boolean ignoreWhiteList = false;
        public boolean cleanable = false;
        public boolean recommended = false;
        public final List<String> matchedActions = new ArrayList<String>();
    }

    public boolean dirty = false;
    public boolean paused = false;

    /**
     * Starts at -1, unlike the other int fields, which start at 0.
     */
    public int lastState = -1;

}
