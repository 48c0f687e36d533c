/*
 * Wraps a cached Baidu native ad so the shared ad pipeline can read its text, images, media type
 * and expiry through the BaseAdItem contract. Each content getter reads from the vendor NativeAd
 * delegate and falls back to empty or default values when there is none. Freshness is checked in
 * one of two ways: by the configured cache time in minutes, or, when that time is under 30, by
 * asking the delegate whether it is still downloadable. On display, the logic handler's done
 * callback registers adView with the delegate, and onShown later unregisters it and reports the
 * impression.
 */
package com.cmcm.ad.data.vendor;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.interfaces.NativeAd;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

import java.util.List;

public class BaiduCacheAd extends BaseAdItem {
    /**
     * Vendor ad that all content getters read from; may be null, in which case they return empty
     * strings, null lists or the default media type.
     */
    private NativeAd adDelegate;

    public BaiduCacheAd(NativeAd adDelegate) {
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
        // Maps a null image URL to an empty string, so this getter never returns null, unlike
        // getImageUrls.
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
    public int getMediaType() {
        // Returns media type 1 for video and 2 for everything else; a missing delegate also counts
        // as 2.
        if (adDelegate == null) {
            return 2;
        }
        return adDelegate.isVideo() ? 1 : 2;
    }

    @Override
    public boolean isExpired() {
        if (adDelegate == null) {
            return false;
        }
        int time = getCacheTimeMinutes();
        // Configured times of 0 to 29 minutes skip the clock and defer to the delegate, so the ad
        // stays fresh while isDownloadable reports true.
        if (time < 30) {
            AdLogger.logInfo("{B}cloud baidu cache time is < 30, use baidu isAdAvailable");
            return !adDelegate.isDownloadable(BaseApplication.getAppContext());
        }
        // Age is measured from the inherited timestamp; for example, time 45 gives a limit of
        // 45*60*1000 = 2,700,000 ms, so an ad cached 46 minutes ago is expired.
        boolean result = System.currentTimeMillis() - timestamp > (60 * 1000 * time);
        if (result) {
            AdLogger.logInfo("{B}cloud baidu cache time is " + time + " now is Expired");
        } else {
            AdLogger.logInfo("{B}cloud baidu cache time is " + time + " now is not Expired");
        }
        return result;
    }

    private int getCacheTimeMinutes() {
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        int minutes = 30;
        if (settings != null) {
            minutes = settings.getIntSetting(1, "baidu_cache_time_section", "baidu_cache_time_key", 30);
        }
        // Out-of-range values fall back to 30, so the result is always between 0 and 120; for
        // example, 150 or -5 become 30, while 90 stays 90.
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
        return 1;
    }

    @Override
    public Object getExtra(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Only the ad_appname key is recognised; any other key, like an empty or null one, yields
        // null.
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

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public String getDeepLink() {
        return "com.baidu.ad";
    }

    @Override
    protected String getCtaText() {
        return "";
    }

    @Override
    public int getPlatformId() {
        return 0;
    }

    @Override
    protected int getStyle() {
        return 3004;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    protected void initLogicHandler() {
        super.initLogicHandler();
        // The handler is made non-cancelable, and the delegate starts tracking adView only once
        // the handler reports done.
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
        // Sets view type 2, which getViewType then returns, stops delegate tracking of adView and
        // reports the impression, in that order.
        setViewType(2);
        adDelegate.unregisterView(adView);
        reportShow();
    }
}
