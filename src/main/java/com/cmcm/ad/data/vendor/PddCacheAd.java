/*
 * Wraps a cached PDD native ad as a BaseAdItem and also acts as a PddLoader.PendingAd. Content
 * getters read the NativeAd delegate with empty or default fallbacks, and the platform id comes
 * from the image count: exactly three images select 1. Expiry combines a configured cache time
 * with a delegate availability check for short times. Unlike the other cached vendor ads, the done
 * callback registers a container ViewGroup supplied through setContainer rather than adView, so
 * setContainer must run before the handler finishes for the delegate to receive it.
 */
package com.cmcm.ad.data.vendor;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.data.loader.PddLoader;
import com.cmcm.ad.interfaces.NativeAd;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

import java.util.List;

public class PddCacheAd extends BaseAdItem implements PddLoader.PendingAd {
    /**
     * Vendor ad backing every getter; may be null, and the callbacks and onShown check for that
     * before calling it.
     */
    private NativeAd adDelegate;
    private PddLoader.PendingAd adListener;
    /**
     * Container handed to the delegate when the logic handler finishes; set through setContainer.
     */
    private ViewGroup container;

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
        // A null image URL becomes an empty string, so this getter never returns null.
        return adDelegate.getImgUrl() != null ? adDelegate.getImgUrl() : "";
    }

    @Override
    public List<String> getImageUrls() {
        if (adDelegate == null) {
            return null;
        }
        return adDelegate.getImages();
    }

    @Override
    public int getPlatformId() {
        List<String> images = getImageUrls();
        // Returns 1 only for exactly three image URLs; null, empty, one or four images all give 0.
        if (images == null || images.size() != 3) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getMediaType() {
        if (adDelegate == null) {
            return 2;
        }
        // Returns 1 for video and 2 for everything else, including a missing delegate.
        return adDelegate.isVideo() ? 1 : 2;
    }

    @Override
    public boolean isExpired() {
        if (adDelegate == null) {
            return false;
        }
        int time = getCacheTimeMinutes();
        // For configured times of 0 to 29 minutes, the ad is expired exactly when the delegate
        // reports it is not downloadable.
        if (time < 30) {
            AdLogger.logInfo("{B}cloud PDD cache time is < 30, use baidu isAdAvailable");
            return !adDelegate.isDownloadable(BaseApplication.getAppContext());
        }
        // Time-based check against the inherited timestamp; for example, time 30 expires the ad
        // once more than 1,800,000 ms have passed.
        boolean result = System.currentTimeMillis() - timestamp > (60 * 1000 * time);
        if (result) {
            AdLogger.logInfo("{B}cloud PDD cache time is " + time + " now is Expired");
        } else {
            AdLogger.logInfo("{B}cloud PDD cache time is " + time + " now is not Expired");
        }
        return result;
    }

    private int getCacheTimeMinutes() {
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        int minutes = 30;
        if (settings != null) {
            minutes = settings.getIntSetting(1, "pdd_cache_time_section", "pdd_cache_time_key", 30);
        }
        // Keeps the result within 0 to 120 by replacing outliers with 30; for example, -1 becomes
        // 30.
        if (minutes > 120 || minutes < 0) {
            minutes = 30;
        }
        return minutes;
    }

    @Override
    protected void initLogicHandler() {
        super.initLogicHandler();
        logicHandler.setCancelable(false);
        logicHandler.setCallback(new AdParams.Done() {
            @Override
            public void onDone() {
                // Registers the container, not adView, and skips the call when there is no
                // delegate.
                if (adDelegate != null) {
                    adDelegate.registerContainer(container);
                }
            }
        });
    }

    @Override
    public void onShown(View view) {
        super.onShown(view);
        // Sets view type 2 first; unregistering adView happens only with a delegate, but the show
        // is reported either way.
        setViewType(2);
        if (adDelegate != null) {
            adDelegate.unregisterView(adView);
        }
        reportShow();
    }

    @Override
    public Object getExtra(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Only the ad_appname key returns a value, the delegate's type name; every other key
        // returns null.
        switch (key) {
            case "ad_appname":
                if (adDelegate == null) {
                    return null;
                }
                return adDelegate.getTypeName();
            default:
        }
        return null;
    }

    /**
     * Must be called before the logic handler completes, because the done callback reads this
     * field then.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setAdListener(PddLoader.PendingAd adListener) {
        this.adListener = adListener;
    }

    @Override
    protected String getSubType() {
        return null;
    }

    @Override
    public int getAdFormat() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public String getDeepLink() {
        return "com.pdd.ad";
    }

    @Override
    protected String getCtaText() {
        return "";
    }

    @Override
    protected int getStyle() {
        return 6165;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
