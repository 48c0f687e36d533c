/*
 * Presents a cached GDT native ad as a BaseAdItem, taking text, image and media type from a
 * NativeAd delegate. The delegate's priority picks both the platform id and the ad format. Expiry
 * is purely time-based, using a cache time in minutes read from the SDK config. Display follows
 * the same two steps as the other cached vendor ads: the handler's done callback registers adView,
 * and onShown unregisters it and reports the show.
 */
package com.cmcm.ad.data.vendor;

import android.view.View;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.interfaces.NativeAd;
import com.cmcm.ad.interfaces.TypedSettings;

public class GdtCacheAd extends BaseAdItem {

    private NativeAd adDelegate;

    @Override
    public String getTitle() {
        if (adDelegate == null) {
            return "";
        }
        return adDelegate.getTitle();
    }

    @Override
    public String getDescription() {
        if (adDelegate == null) {
            return "";
        }
        return adDelegate.getDescription();
    }

    @Override
    public String getIconUrl() {
        if (adDelegate == null) {
            return "";
        }
        return adDelegate.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        if (adDelegate == null) {
            return "";
        }
        return adDelegate.getImgUrl();
    }

    @Override
    public int getPlatformId() {

        // Maps delegate priority to a platform id: 1 gives 0, 2 gives 4, 3 gives 1, and any other
        // value gives 0.
        switch (adDelegate.getPriority()) {

            case 1:
                return 0;

            case 2:
                return 4;

            case 3:
                return 1;
        }
        return 0;
    }

    @Override
    public int getMediaType() {
        if (adDelegate == null) {
            return 2;
        }
        return adDelegate.isVideo() ? 1 : 2;
    }

    @Override
    public int getAdFormat() {
        // Maps delegate priority to an ad format: 1 gives 1, 2 gives 4, 3 gives 6, and any other
        // value gives 1.
        switch (adDelegate.getPriority()) {

            case 1:
                return 1;

            case 2:
                return 4;

            case 3:
                return 6;
        }
        return 1;
    }

    @Override
    public boolean isExpired() {
        int time = getCacheTimeMinutes();
        // Always uses the clock: the limit is minutes*60,000 ms, so 30 gives 1,800,000 ms and 0
        // makes any positive age count as expired.
        return System.currentTimeMillis() - timestamp > (60 * 1000 * time);
    }

    private int getCacheTimeMinutes() {
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        int minutes = 30;
        if (settings != null) {
            // Reads the gdt_cache_time_key entry; when no config provider exists, 30 minutes is
            // kept.
            minutes = settings.getIntSetting(1, "baidu_cache_time_section", "gdt_cache_time_key", 30);
        }
        if (minutes > 120 || minutes < 0) {
            // Clamps to the 0 to 120 range by resetting outliers to 30; for example, 121 becomes
            // 30.
            minutes = 30;
        }
        return minutes;
    }

    @Override
    public void onShown(View view) {
        super.onShown(view);
        // Marks the item shown with view type 2 before detaching adView from the delegate and
        // reporting the impression.
        setViewType(2);
        adDelegate.unregisterView(adView);
        reportShow();
    }

    @Override
    protected void initLogicHandler() {
        super.initLogicHandler();
        logicHandler.setCancelable(false);
        logicHandler.setCallback(new AdParams.Done() {
            @Override
            public void onDone() {
                adDelegate.registerView(adView);
            }
        });
    }

    @Override
    protected String getSubType() {
        return null;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public String getDeepLink() {
        return "com.gdt.ad";
    }

    @Override
    protected String getCtaText() {
        return "";
    }

    @Override
    protected int getStyle() {
        return 500;
    }
}
