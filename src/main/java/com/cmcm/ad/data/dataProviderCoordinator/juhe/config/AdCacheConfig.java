/*
 * Reads per-placement load-optimization settings from the SDK's config provider. Each lookup
 * builds a section name by appending the placement id to load_ad_opt_section_ and queries one key
 * in that section. When no provider is available, it falls back to a hard-coded default. The
 * cache-count reads log their result under the waterfall debug tag.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.interfaces.TypedSettings;

public class AdCacheConfig {
    public static boolean isLoadOptEnabled(String posId) {
        boolean result = false;
        // For posId 42, the section is load_ad_opt_section_42.
        String sectionCode = "load_ad_opt_section_" + posId;
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings != null) {
            result = settings.getBooleanSetting(1, sectionCode, "load_ad_opt_switch",
                    false);
        }
        return result;
    }

    public static boolean isCloudSwitchOn(String posId){
        // A null or empty id returns false without consulting the provider.
        if(TextUtils.isEmpty(posId)){
            return false;
        }

        AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "云控开关：" + isLoadOptEnabled(posId) + " posId: "+posId);
        return isLoadOptEnabled(posId);
    }

    public static int getMinCacheNum(String posId) {
        // The default of 2 applies when there is no provider, and the same value is passed to the
        // provider as its default.
        int result = 2;

        String sectionCode = "load_ad_opt_section_" + posId;
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings != null) {
            result = settings.getIntSetting(1, sectionCode, "load_ad_opt_cache_min_num_key",
                    2);
        }
        AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "云控最小缓存数：" + result + " posId: "+ posId);
        return result;
    }

    public static int getMaxCacheNum(String posId) {
        // The default of 3 is handled the same way as the minimum's default of 2.
        int result = 3;
        String sectionCode = "load_ad_opt_section_" + posId;
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();

        if (settings != null) {
            result = settings.getIntSetting(1, sectionCode, "load_ad_opt_cache_max_num_key",
                    3);
        }
        AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "云控最大缓存数：" + result + " posId: "+ posId);
        return result;
    }
}
