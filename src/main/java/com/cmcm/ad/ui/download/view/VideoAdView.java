/*
 * Video ad helper on ImageAdDisplayer that forwards the lifecycle to a ThirdPartyAdCardLite ad:
 * onAttach calls prepareAd, onShow calls destroyAd, and onDetach calls loadAd. Each of these casts
 * a non-null adData, so any other AdItem type throws ClassCastException. bindAd goes on only when
 * the hosting view and its root layout exist.
 */
package com.cmcm.ad.ui.download.view;

import android.view.ViewGroup;

import com.cmcm.ad.data.vendor.ThirdPartyAdCardLite;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class VideoAdView extends ImageAdDisplayer {

    private BaseCmAdView adView;

    public VideoAdView(BaseCmAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).prepareAd();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).destroyAd();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).loadAd();
        }
    }

    /**
     * Returns early unless the ad view and its root layout exist and the card's ad type is 11; a
     * null card with both present throws NullPointerException.
     */
    @Override
    public void bindAd(AdItem card) {
        super.bindAd(card);
        if (this.adView == null) {
            return;
        }
        ViewGroup container = this.adView.getAdRootLayout();
        if (container == null) {
            return;
        }
        if (card.getAdType() != 11) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i);
        }
    }

}
