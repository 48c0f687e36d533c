/*
 * Picture ad helper. On bindAd it loads the ad item's image, taken from getIconUrl, into the view
 * set through setImageView, rounded with 60. setImageView must be called first. The constructor's
 * layout step does nothing.
 */
package com.cmcm.ad.ui.download.view;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class PictureAdView extends AdViewBase {

    private RelativeLayout container;
    private ImageView imageView;
    private AdItem adData;
    private BaseCmAdView adView;

    public PictureAdView(BaseCmAdView adView, RelativeLayout container, AdItem card) {
        this.adView = adView;
        this.adData = card;
        this.container = container;
        layoutAdView();
    }

    private void layoutAdView() {
    }

    public void onAttach() {
        super.onAttach();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void bindAd(AdItem card) {
        super.bindAd(card);
        loadPicture(card);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Returns without loading when the card is null, the URL is empty, the ad view or its context
     * is missing, or no image view has been set.
     */
    private void loadPicture(AdItem card) {
        if (card != null) {
            String imageUrl = card.getIconUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            if (this.adView == null) {
                return;
            }
            if (this.adView.getContext() != null && this.imageView != null) {
                com.cmcm.ad.ui.bitmapcache.ImageLoader.loadRounded(this.adView.getContext(),
                        imageUrl, this.imageView, 60);
            }
        }
    }

}
