/*
 * Listener for one loaded AdItem with its source byte; AdDownloadLoader passes failure codes as
 * pos.
 */
package com.cmcm.ad.data.contract;

import com.cmcm.ad.data.core.item.AdItem;

public interface AdLoadCallback {
    public interface AdLoadListener {
        public void onAdLoaded (byte source, AdItem item);

        public void onAdLoadedAt(byte source, AdItem item, int pos);
    }
}
