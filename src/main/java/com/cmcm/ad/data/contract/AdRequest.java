/*
 * Contract for one ad request: limits, result recording, loaded state, listener item creation and
 * release.
 */
package com.cmcm.ad.data.contract;

import com.cmcm.ad.data.core.item.AdItem;

public interface AdRequest {
    public void setLimits(int type, int max, int min);

    public void setResult(AdItem item, boolean succeed);

    boolean isLoaded();

    AdItem createListener(boolean adMopub);

    void release();
}
