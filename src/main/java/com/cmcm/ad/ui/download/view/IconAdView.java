/*
 * Icon ad helper. It keeps the hosting ad view, container and ad item, and on bindAd loads the
 * item's icon URL into the image view set through setImageView, rounded with 60. setImageView has
 * to be called before bindAd. layoutAdView does nothing beyond a null check on the container.
 */
package com.cmcm.ad.ui.download.view;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.ImageLoader;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class IconAdView extends AdViewBase {

    private RelativeLayout container;
    private ImageView imageView;
    private AdItem adData;

    private BaseCmAdView adView;

    public IconAdView(BaseCmAdView adView, RelativeLayout container, AdItem card) {
        this.adView = adView;
        this.adData = card;
        this.container = container;
        layoutAdView();
    }

    private void layoutAdView() {
        if (this.container == null) {
            return;
        }

    }

    public void onAttach() {
        super.onAttach();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void bindAd(AdItem card) {
        super.bindAd(card);
        loadIcon(card);
    }

    public void setImageView(ImageView icon) {
        this.imageView = icon;
    }

    /**
     * Skips the load when the card is null, the icon URL is empty, the ad view or its context is
     * missing, or no image view has been set.
     */
    private void loadIcon(AdItem card) {
        if (card != null) {
            String iconUrl = card.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                return;
            }
            if (this.adView == null) {
                return;
            }
            if (this.adView.getContext() != null && this.imageView != null) {
                ImageLoader.loadRounded(this.adView.getContext(), iconUrl, this.imageView, 60);
            }
        }
    }

}
