/*
 * Banner ad helper. The constructor makes the container visible and replaces its children with the
 * view from the ad's view provider. bindAd then loads the ad's icon URL into the image view given
 * through setImageView, rounded with 60. setImageView must be called before bindAd, or no icon is
 * loaded.
 */
package com.cmcm.ad.ui.download.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class BannerAdView extends AdViewBase {

    private RelativeLayout container;
    private ImageView imageView;
    private AdItem adData;
    private BaseCmAdView adView;

    public BannerAdView(BaseCmAdView adView, RelativeLayout container, AdItem card) {
        this.adView = adView;
        this.adData = card;
        this.container = container;
        layoutAdView();
    }

    /**
     * Returns silently when the card is null, the icon URL is empty, there is no hosting ad view
     * or context, or no image view has been set.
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
                com.cmcm.ad.ui.bitmapcache.ImageLoader.loadRounded(this.adView.getContext(), iconUrl, this.imageView, 60);
            }
        }
    }

    /**
     * The container is shown even when no view is produced; its old children are removed only when
     * a replacement view exists.
     */
    private void layoutAdView() {
        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
            View v = createAdView();
            if (v != null) {
                this.container.removeAllViews();
                this.container.addView(v, 0);
            }
        }
    }

    /**
     * Null when there is no ad or the ad has no view provider.
     */
    private View createAdView() {
        if (this.adData == null || this.adData.getViewProvider() == null) {
            return null;
        }
        return this.adData.getViewProvider()
                .getView();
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
}
