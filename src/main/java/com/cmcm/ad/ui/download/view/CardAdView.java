/*
 * Card ad helper on top of ImageAdDisplayer that keeps its hosting BaseCmAdView; bindAd and
 * onDetach only defer to the superclass.
 */
package com.cmcm.ad.ui.download.view;

import com.cmcm.ad.data.vendor.GdtCacheAd;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class CardAdView extends ImageAdDisplayer {
    private BaseCmAdView adView;


    public CardAdView(BaseCmAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // A non-null adData is cast to GdtCacheAd, so attaching with any other AdItem type throws
        // ClassCastException.
        if (this.adData != null) {
            GdtCacheAd ad = (GdtCacheAd) this.adData;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void bindAd(AdItem card) {
        super.bindAd(card);
    }


}
