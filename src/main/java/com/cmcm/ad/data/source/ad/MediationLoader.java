/*
 * Loads the Pangle mediation placement's ads through NetworkAdLoader, under the fixed source name
 * "tt_mediation". The network it asks StubAdNetwork for is pinned to "mt". Each ad is wrapped as a
 * KsCacheAd with source type 5.
 */
package com.cmcm.ad.data.source.ad;

import android.content.Context;

import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.data.loader.NetworkAdLoader;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.interfaces.NativeAd;

/**
 * Loads the ads of the Pangle mediation ("mt") placement for TtMediationAdLoader.
 */
public class MediationLoader extends NetworkAdLoader {

    public MediationLoader(String posId, Context context, int reqCount, int cacheLimit) {
        super(posId, "tt_mediation", reqCount, cacheLimit);
    }

    @Override
    protected String getNetwork() {
        return "mt";
    }

    @Override
    protected BaseAdItem createItem(NativeAd ad) {
        return new KsCacheAd(ad);
    }

    @Override
    protected int getAdSourceType() {
        return 5;
    }
}
