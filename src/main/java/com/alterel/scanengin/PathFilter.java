package com.alterel.scanengin;

/**
 * Chooses the paths a scan looks at.
 */
public interface PathFilter {
    boolean acceptPath(String path);
}
