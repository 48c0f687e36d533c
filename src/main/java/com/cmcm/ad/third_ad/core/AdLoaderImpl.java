/*
 * Parses an id of the form "placement_type" into placement and type, then sets the request count
 * from settings read through AdSdkManager's config provider. The settings section depends on
 * whether the cloud switch is on for that placement. init holds the class lock throughout, so
 * inits on any instances run one at a time. The placement must be parsed before updateRequestNum,
 * because both the switch check and the section key use it.
 */
package com.cmcm.ad.third_ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.AdCacheConfig;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.third_ad.core.model.AdLoader;
import com.cmcm.ad.third_ad.core.model.AdNative;

public class AdLoaderImpl implements AdLoader {
    private int requestNum;
    private Context context;
    private String placement;
    private String adType;


    @Override
    public void init(Context ctx, String placementIdWithType, int num) {
        synchronized (AdLoaderImpl.class) {
            // A null context, or a null or empty id, returns early and leaves every field as it
            // was.
            if (ctx == null || TextUtils.isEmpty(placementIdWithType)) {
                return;
            }

            if (placementIdWithType != null && placementIdWithType.contains("_")) {
                // A limit of -1 keeps trailing empty parts. "123_4" gives placement "123" and type
                // "4"; "123_" gives type ""; "a_b_c" keeps only "a" and "b". An id without "_"
                // keeps the placement and type from any earlier init, which are null on the first
                // call.
                String[] pt = placementIdWithType.split("_", -1);
                placement = pt[0];
                adType = pt[1];
            }

            context = ctx;
            updateRequestNum(num);

            // 请求参数的有效性校验
            if (requestNum <= 0) {
                // Example: a first init with no config provider leaves requestNum at its initial
                // 0, so it becomes 3; a configured value of 5 stays 5.
                requestNum = 3;
            }


        }
    }

    private void updateRequestNum(int num) {

        // A null provider skips both branches and keeps whatever requestNum already holds.
        TypedSettings configProvider = AdSdkManager.getInstance().getConfigProvider();
        // 获取系统切换开关
        if (AdCacheConfig.isCloudSwitchOn(placement)) {
            // Each placement gets its own section: placement "123" reads section
            // "load_ad_opt_section_123" under key "load_ad_opt_tt_req_num_key".
            String sectionBdToutiaoKey = "load_ad_opt_section_" + placement;
            if (configProvider != null) {
                // 增加从云控获取的参数传入
                requestNum = configProvider.getIntSetting(
                        1,
                        sectionBdToutiaoKey,
                        "load_ad_opt_tt_req_num_key",
                        1);
            }
        } else {
            if (configProvider != null) {
                // When the switch is off, one shared section and key serve every placement.
                requestNum = configProvider.getIntSetting(
                        1,
                        "cm_request_ad",
                        "tt_num",
                        2);
            }
        }
    }


    @Override
    public void setNativeAd(AdNative nativeAd) {

    }
}
