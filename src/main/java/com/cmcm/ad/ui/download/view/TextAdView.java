/*
 * Text ad helper that forwards the view lifecycle to a ThirdPartyAdCardLite ad: onAttach prepares
 * it, and both onShow and onDetach destroy it. bindAd returns early when there is no hosting ad
 * view or root layout.
 */
package com.cmcm.ad.ui.download.view;

import android.widget.RelativeLayout;

import com.cmcm.ad.data.vendor.ThirdPartyAdCardLite;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class TextAdView extends AdViewBase {
    private RelativeLayout container;
    private AdItem adData;

    private BaseCmAdView adView;

    public TextAdView(BaseCmAdView adView, RelativeLayout container, AdItem card) {
        this.adView = adView;
        this.adData = card;
        this.container = container;
        layoutAdView();
    }

    private void layoutAdView() {
    }

    /**
     * Each of the lifecycle methods casts a non-null adData to ThirdPartyAdCardLite, so any other
     * AdItem type throws ClassCastException.
     */
    public void onAttach() {
        super.onAttach();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).prepareAd();
        }
    }

    public void onShow() {
        super.onShow();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).destroyAd();
        }
    }

    public void onDetach() {
        super.onDetach();
        if (this.adData != null) {
            ((ThirdPartyAdCardLite) this.adData).destroyAd();
        }
    }

    /**
     * When the ad view and root layout exist, card is dereferenced, so a null card throws
     * NullPointerException at that point.
     */
    public void bindAd(AdItem card) {
        super.bindAd(card);
        if (this.adView == null) {
            return;
        }
        if (this.adView.getAdRootLayout() == null) {
            return;
        }
        card.getAdType();
    }

}
