/*
 * Contract for preloading every position periodically, or specific scenarios.
 */
package com.cmcm.ad.data.contract;

import java.util.List;

public interface AdPreloader {
    public void preloadAll(long interval, long initialDelay, AdProviderFactory factory);

    public void preload(List<String> scenarios);
}
