/*
 * Maps a string key to the AdProvider that serves it.
 */
package com.cmcm.ad.data.contract;

public interface AdProviderFactory {
    public AdProvider create(String key);
}
