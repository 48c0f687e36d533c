/*
 * Exposes a third-party AdInfo through BaseAdItem, mapping each getter to one on the ad info. It
 * mirrors ThirdPartyAdCard in expiry and toString, but onShown only binds the view and does not
 * change the view type. It also adds three lifecycle methods, destroyAd, prepareAd and loadAd,
 * each forwarding one call to the ad info when one is present.
 */
package com.cmcm.ad.data.vendor;

import android.view.View;

import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.TtSdkGate;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.data.view.ViewSource;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.third_ad.core.model.AdBanner;
import com.cmcm.ad.third_ad.core.model.AdInfo;

public class ThirdPartyAdCardLite extends BaseAdItem {
    private ViewBinder adSource;
    /**
     * Ad data behind every getter and lifecycle method; the lifecycle methods and isExpired check
     * it for null, while the getters do not.
     */
    private AdInfo thirdPartyAd;

    public ThirdPartyAdCardLite(AdInfo thirdPartyAd) {
        this.thirdPartyAd = thirdPartyAd;
    }

    @Override
    protected void initLogicHandler() {
        super.initLogicHandler();
        logicHandler.setCancelable(false);
        // The done callback is intentionally empty, so finishing the non-cancelable handler
        // triggers no registration.
        logicHandler.setCallback(new AdParams.Done() {
            @Override
            public void onDone() {

            }
        });
    }

    @Override
    public String getTitle() {
        return thirdPartyAd.getIconUrl();
    }

    @Override
    public String getDescription() {
        return thirdPartyAd.getAppId();
    }

    @Override
    public String getIconUrl() {
        return thirdPartyAd.getImageUrl();
    }

    @Override
    public String getImageUrl() {
        return thirdPartyAd.getPackageName();
    }

    @Override
    public boolean isExpired() {
        if (thirdPartyAd == null) {
            // A null ad info always counts as expired.
            return true;
        }
        int minutes = TtSdkGate.getValidMinutes();
        // Expires once the elapsed time reaches the TtSdkGate window; for example, 10 minutes
        // gives 600,000 ms.
        return System.currentTimeMillis() - timestamp >= (minutes * 60 * 1000);
    }

    @Override
    public int getPlatformId() {
        return thirdPartyAd.getPrice();
    }

    @Override
    public int getMediaType() {
        return thirdPartyAd.getRating();
    }

    @Override
    public String getDeepLink() {
        return thirdPartyAd.getTitle();
    }

    @Override
    protected String getCtaText() {
        return thirdPartyAd.getDescription();
    }

    @Override
    protected int getStyle() {
        return thirdPartyAd.getWidth();
    }

    @Override
    public int getViewType() {
        return thirdPartyAd.getHeight();
    }

    @Override
    protected String getSubType() {
        return thirdPartyAd.getClickUrl();
    }

    @Override
    public int getAdFormat() {
        return thirdPartyAd.getDuration();
    }

    @Override
    public int getCategory() {
        return thirdPartyAd.getVersionCode();
    }

    @Override
    public ViewSource getViewSource() {
        return thirdPartyAd.getTarget();
    }

    @Override
    public void onShown(View view) {
        super.onShown(view);
        // Binds the view with an empty AdBanner listener; the view type is left unchanged here.
        thirdPartyAd.bindView(view, new AdBanner() {
        });
    }

    public void destroyAd() {
        // Does nothing when no ad info was supplied.
        if (thirdPartyAd != null) {
            thirdPartyAd.onExpose();
        }
    }

    public void prepareAd() {
        // Silently skipped when the ad info is null.
        if (thirdPartyAd != null) {
            thirdPartyAd.onClick();
        }
    }

    public void loadAd() {
        // No-op without ad info.
        if (thirdPartyAd != null) {
            thirdPartyAd.onClose();
        }
    }

    @Override
    public String toString() {
        String adCardType;
        // Labels platform ids 2, 0 and 1, with anything else marked NotSupportCard, then appends
        // ::: and the description.
        if (getPlatformId() == 2) {
            adCardType = "SmallCard";
        } else if (getPlatformId() == 0) {
            adCardType = "BigCard";
        } else if (getPlatformId() == 1) {
            adCardType = "ThreeCard But Show Ad Big Card";
        } else {
            adCardType = "NotSupportCard";
        }
        return adCardType + ":::" + getDescription();
    }

    public void setAdSource(ViewBinder adSource) {
        this.adSource = adSource;
    }
}
