/*
 * Builds the per-placement list of ad loaders from the request configuration that AdRequestConfig
 * returns for a placement id. Both entry points walk the configured items in order, skip unusable
 * ones and pick a loader class by the platform string, so the result follows the configured order.
 * createAdLoaders yields full-screen loaders. getLoaders yields reward video adapters: when the
 * aggregation switch is on it runs a first pass, then falls back to addVideoLoaders. Both always
 * return a new list, which is empty when no item qualifies and never null.
 */
package com.cmcm.ad.video;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.platform.AggregationSwitch;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.videoad.load.callback.AdLoader;
import com.cmcm.ad.videoad.fullscreen.loader.NumericIdLoader;
import com.cmcm.ad.videoad.fullscreen.loader.PlaceIdCheckLoader;
import com.cmcm.ad.videoad.fullscreen.loader.ThirdPartyAdLoader;
import com.cmcm.ad.reward.api.RewardVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdLoaderFactory {

    public static List<AdLoader> createAdLoaders(Context context, String placeId) {
        // The capacity of 6 is only a sizing hint; the list grows past it if more items qualify.
        List<AdLoader> logicList = new ArrayList<>(6);

        List<AdDataItem> configList = AdRequestConfig.getInstance().getDataItems(placeId);
        if (configList != null) {
            for (AdDataItem item : configList) {
                // An item qualifies only if it is non-null, has a non-empty platform and ad id,
                // and has a positive weight. Example: items (platform "ttv", adId "123", weight
                // 2), ("ks", "", 5) and ("bd1", "9", 0) keep only the first, giving one
                // ThirdPartyAdLoader.
                if (item == null || TextUtils.isEmpty(item.getPlatform()) || TextUtils.isEmpty(item.adId) || item.weight <= 0)
                    continue;

                // Matching is by case-sensitive prefix, so "ttx" maps to ThirdPartyAdLoader while
                // "TT" or any unlisted platform adds nothing.
                if (item.getPlatform().startsWith("tt")) {
                    logicList.add(new ThirdPartyAdLoader(context, placeId, item.adId));
                } else if (item.getPlatform().startsWith("ks")) {
                    logicList.add(new NumericIdLoader(context, placeId, item.adId));
                } else if (item.getPlatform().startsWith("bd")) {
                    logicList.add(new PlaceIdCheckLoader(context, placeId, item.adId));
                }
            }
        }
        return logicList;
    }

    public static List<RewardVideoAdapter> getLoaders(Context context, String placeId) {
        List<RewardVideoAdapter> adapterList = new ArrayList<>();
        // With the switch on, the first pass may answer on its own: a non-empty list is returned
        // at once. Otherwise the same list object is filled by addVideoLoaders.
        if (AggregationSwitch.isPlatformSwitchOn()) {
            checkMtPlatform(context, placeId, adapterList);
            if (!adapterList.isEmpty()) {
                return adapterList;
            }
        }
        addVideoLoaders(context, placeId, adapterList);
        return adapterList;
    }

    private static void checkMtPlatform(Context context, String placeId, List<RewardVideoAdapter> adapterList) {
        List<AdDataItem> adDataItems = AdRequestConfig.getInstance().getDataItems(placeId);
        if (adDataItems != null) {
            for (AdDataItem item : adDataItems) {
                if (item == null || TextUtils.isEmpty(item.getPlatform()) || TextUtils.isEmpty(item.adId) || item.weight <= 0)
                    continue;
                if ("mt".equalsIgnoreCase(item.getPlatform())) {
                    //not add any Loader
                    break;
                }
            }
        }
    }

    private static void addVideoLoaders(Context context, String placeId, List<RewardVideoAdapter> adapterList) {
        List<AdDataItem> adDataItems = AdRequestConfig.getInstance().getDataItems(placeId);
        if (adDataItems != null) {
            for (AdDataItem item : adDataItems) {
                if (item == null || TextUtils.isEmpty(item.getPlatform()) || TextUtils.isEmpty(item.adId) || item.weight <= 0)
                    continue;

                // Only the tt prefix yields an adapter here, and it uses the reward-package
                // ThirdPartyAdLoader, not the full-screen class imported above.
                if (item.getPlatform().startsWith("tt")) {
                    adapterList.add(new com.cmcm.ad.videoad.reward.loader.ThirdPartyAdLoader(context, placeId, item.adId));
                } else if (item.getPlatform().startsWith("ks")) {
                    // ks 不添加加载器
                } else if (item.getPlatform().startsWith("gdt")) {
                    String appId = item.adId;
                    String posId = null;
                    if (!TextUtils.isEmpty(appId) && appId.contains("_")) {
                        String[] idParts = appId.split("_");
                        if (idParts.length > 1) {
                            posId = idParts[1];
                        }
                    }
                } else if ("bd".equalsIgnoreCase(item.getPlatform())) {
                    // bd 不添加加载器
                }
            }
        }
    }

}
