/*
 * Lazily created process-wide singleton that holds an injected UrlFormatter. While none is set,
 * getProvider builds a new DefaultStringProvider on each call, so callers get distinct fallback
 * objects.
 */
package com.cmcm.ad.config;

import com.cmcm.ad.interfaces.UrlFormatter;

/**
 * 持有注入的 UrlFormatter，未注入时返回默认实现
 */

public class ProviderHolder {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed holder.
     */
    private static volatile ProviderHolder instance;

    private UrlFormatter provider;

    private ProviderHolder() {
        provider = null;
    }

    public static ProviderHolder getInstance() {
        if (instance == null) {
            synchronized (ProviderHolder.class) {
                if (instance == null) {
                    instance = new ProviderHolder();
                }
            }
        }

        return instance;
    }

    public UrlFormatter getProvider() {
        return (provider == null) ? new DefaultStringProvider() : provider;
    }

    public void setProvider(UrlFormatter provider) {
        this.provider = provider;
    }
}
