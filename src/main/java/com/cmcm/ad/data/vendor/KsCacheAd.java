/*
 * Adapts a cached KS native ad to the BaseAdItem contract, reading title, description and image
 * URLs from a NativeAd delegate. The platform id is fixed at 0 with a delegate and -1 without one,
 * and the media type is fixed at 2. Expiry uses a configured cache time; values under 30 minutes
 * hand the decision to the delegate's isDownloadable check. The logic handler registers adView
 * with the delegate when it finishes, and onShown unregisters it and reports the show.
 */
package com.cmcm.ad.data.vendor;

import android.view.View;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.interfaces.NativeAd;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

public class KsCacheAd extends BaseAdItem {

    /**
     * Source of all displayed ad content; getters return empty or default values when it is null.
     */
    private NativeAd adDelegate;

    public KsCacheAd(NativeAd adDelegate) {
        this.adDelegate = adDelegate;
    }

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
        // Turns a null image URL into an empty string so callers need no null check.
        return adDelegate.getImgUrl() != null ? adDelegate.getImgUrl() : "";
    }

    @Override
    public boolean isExpired() {
        if (adDelegate == null) {
            return false;
        }
        int time = getCacheTimeMinutes();
        // Cache times of 0 to 29 minutes bypass the clock: the ad counts as expired exactly when
        // the delegate reports it is not downloadable.
        if (time < 30) {
            AdLogger.logInfo("{B}cloud KS cache time is < 30, use baidu isAdAvailable");
            return !adDelegate.isDownloadable(BaseApplication.getAppContext());
        }
        // Compares age since the inherited timestamp with time minutes in ms; for example, 60
        // minutes gives 3,600,000 ms.
        boolean result = System.currentTimeMillis() - timestamp > (60 * 1000 * time);
        if (result) {
            AdLogger.logInfo("{B}cloud KS cache time is " + time + " now is Expired");
        } else {
            AdLogger.logInfo("{B}cloud KS cache time is " + time + " now is not Expired");
        }
        return result;
    }

    @Override
    public int getPlatformId() {
        if (adDelegate == null) {
            // A missing delegate yields -1, while any present delegate yields 0.
            return -1;
        }
        adDelegate.getRank();
        return 0;
    }

    @Override
    public int getMediaType() {
        if (adDelegate == null) {
            return 2;
        }
        adDelegate.getClickCount();
        return 2;
    }

    @Override
    protected void initLogicHandler() {
        super.initLogicHandler();
        // Keeps the handler non-cancelable, and binds adView to the delegate only after the
        // handler's work completes.
        logicHandler.setCancelable(false);
        logicHandler.setCallback(new AdParams.Done() {
            @Override
            public void onDone() {
                adDelegate.registerView(adView);
            }
        });
    }

    @Override
    public void onShown(View view) {
        super.onShown(view);
        // Switches the view type to 2, releases adView from the delegate, then reports the
        // impression.
        setViewType(2);
        adDelegate.unregisterView(adView);
        reportShow();
    }

    private int getCacheTimeMinutes() {
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        int minutes = 30;
        if (settings != null) {
            // Reads the KS-specific section and key; without a config provider, the default of 30
            // minutes stands.
            minutes = settings.getIntSetting(1, "ks_cache_time_section", "ks_cache_time_key", 30);
        }
        // Values above 120 or below 0 reset to 30, which then takes the time-based path in
        // isExpired.
        if (minutes > 120 || minutes < 0) {
            minutes = 30;
        }
        return minutes;
    }

    @Override
    protected String getSubType() {
        return null;
    }

    @Override
    public int getAdFormat() {
        return 4;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public String getDeepLink() {
        return "com.ks.ad";
    }

    @Override
    protected String getCtaText() {
        return "";
    }

    @Override
    protected int getStyle() {
        return 5201;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
