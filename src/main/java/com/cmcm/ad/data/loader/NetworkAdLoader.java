/*
 * Caches one network's native ads for one placement in adList, guarded by adList's own monitor.
 * load only records the slot id that wrap later stamps on each item, so it should precede
 * clearCache. clearCache drops unavailable ads and reports at once if any remain; otherwise it
 * asks StubAdNetwork for reqCount ads, wraps them and then reports. It reports a failed request
 * through reportLoadResult instead. getCachedAds removes up to the requested number of ads from
 * the cache and hands them out, while pause empties it.
 */
package com.cmcm.ad.data.loader;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adnet.stub.StubAdNetwork;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.interfaces.NativeAd;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads native ads of one ad network for one placement and keeps them until they are taken, in
 * the way GdtLoader does for GDT: clearCache reports the cached ads or requests new ones, and
 * getCachedAds hands them out.
 */
public abstract class NetworkAdLoader extends AbstractAdProvider {
    protected String placeId;
    protected String sourceName;
    protected String slotId;
    /**
     * How many ads each StubAdNetwork request asks for.
     */
    private int reqCount;
    private final List<AdItem> adList = new ArrayList<>();

    protected NetworkAdLoader(String placeId, String sourceName, int reqCount, int cacheLimit) {
        this.placeId = placeId;
        this.sourceName = sourceName;
        this.reqCount = reqCount;
    }

    /** The network's item for one of its ads. */
    protected abstract BaseAdItem createItem(NativeAd ad);

    /** The source type the item reports (AdLogoResolver's numbers). */
    protected abstract int getAdSourceType();

    /** The network: the part of the source name before its first underscore. */
    protected String getNetwork() {
        // Example: "ks_2" gives "ks"; a name without an underscore is returned whole.
        int index = sourceName.indexOf('_');
        return index < 0 ? sourceName : sourceName.substring(0, index);
    }

    @Override
    public void load(String placementId, String slotId) {
        this.slotId = slotId;
    }

    @Override
    public List<AdItem> getAds(int adCount) {
        // Ads leave only through getCachedAds.
        return null;
    }

    @Override
    public void clearCache() {
        int size;
        // Only the size is read under the lock; reporting happens after the lock is released.
        synchronized (adList) {
            removeInvalidAds();
            size = adList.size();
        }
        // Cached ads are still usable, so nothing is requested and the cached ones are reported.
        if (size > 0) {
            reportEvent(placeId, sourceName);
            return;
        }
        StubAdNetwork.loadAds(getNetwork(), reqCount, new StubAdNetwork.LoadCallback() {
            @Override
            public void onLoaded(List<StubAdNetwork.StubAd> ads) {
                synchronized (adList) {
                    // Appended under the same lock that isReady and getCachedAds take, whichever
                    // thread runs the callback.
                    for (StubAdNetwork.StubAd ad : ads) {
                        adList.add(wrap(ad));
                    }
                }
                reportEvent(placeId, sourceName);
            }

            @Override
            public void onError(int code, String message) {
                AdLogger.logErrorTagged("NetworkAdLoader", sourceName + " load fail: " + message);
                reportLoadResult(placeId, sourceName, code, message);
            }
        });
    }

    private BaseAdItem wrap(StubAdNetwork.StubAd ad) {
        // Each item gets this loader's placement, source and slot id, and is stamped loaded now.
        BaseAdItem item = createItem(new NetworkNativeAd(ad));
        item.setPosId(placeId);
        item.setAdType(getAdSourceType());
        item.setSource(sourceName);
        item.setUnitId(slotId);
        item.setActionType(ad.actionType);
        item.setPkgUrl(ad.clickUrl);
        item.setPackageName(ad.packageName);
        item.setContext(BaseApplication.getAppContext());
        item.setTimestamp(System.currentTimeMillis());
        item.setLoaded(true);
        return item;
    }

    @Override
    public boolean isReady() {
        synchronized (adList) {
            removeInvalidAds();
            return !adList.isEmpty();
        }
    }

    @Override
    public void pause() {
        synchronized (adList) {
            adList.clear();
        }
    }

    /**
     * Callers must hold the adList lock; the iterator's remove avoids a
     * ConcurrentModificationException.
     */
    private void removeInvalidAds() {
        Iterator<AdItem> iterator = adList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUnavailable()) {
                iterator.remove();
            }
        }
    }

    @Override
    public List<AdItem> getCachedAds(int adCount) {
        List<AdItem> taken = new ArrayList<>();
        synchronized (adList) {
            removeInvalidAds();
            for (AdItem adItem : adList) {
                // Each ad handed out is reset for reporting and starts its timing again.
                adItem.resetReported();
                adItem.recordStartTime();
                taken.add(adItem);
                // The check follows the add, so an adCount of 0 or less still takes one ad; with
                // adCount 2 and three cached, the third stays.
                if (taken.size() >= adCount) {
                    break;
                }
            }
            adList.removeAll(taken);
        }
        return taken;
    }

    /** A network ad as the items see it. */
    static class NetworkNativeAd extends NativeAd {
        private final StubAdNetwork.StubAd ad;

        NetworkNativeAd(StubAdNetwork.StubAd ad) {
            this.ad = ad;
        }

        @Override
        public String getTitle() {
            return ad.title;
        }

        @Override
        public String getDescription() {
            return ad.description;
        }

        @Override
        public String getIconUrl() {
            return ad.iconUrl;
        }

        @Override
        public String getImgUrl() {
            return ad.imageUrl;
        }

        @Override
        public List<String> getImages() {
            // Holds the single image URL, or is empty when there is none.
            List<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(ad.imageUrl)) {
                images.add(ad.imageUrl);
            }
            return images;
        }

        @Override
        public boolean isVideo() {
            return ad.video;
        }

        @Override
        public boolean isDownloadable(android.content.Context context) {
            return !TextUtils.isEmpty(ad.packageName);
        }

        /** The click went through the app's own click handling: the network counts it. */
        @Override
        public void registerView(View adView) {
            ad.onClick();
        }

        @Override
        public void registerContainer(ViewGroup adContainer) {
        }

        @Override
        public void unregisterView(View adView) {
        }

        @Override
        public boolean isGdt() {
            return false;
        }

        @Override
        public boolean isBaidu() {
            // Matches the "bd" default that BaiduLoader gives its source name.
            return "bd".equals(ad.source);
        }

        @Override
        public boolean isPddAd() {
            return false;
        }

        @Override
        public boolean isKsAd() {
            // Matches the "ks" default that KuaiShouLoader gives its source name.
            return "ks".equals(ad.source);
        }
    }
}
