/*
 * Builds a loader for a config from the part of its source key before the first underscore. The
 * prefixes bd, gdt, tt, pdd and ks each map to their own loader class, and any other prefix yields
 * null. AggregateLoader treats null as no loader, and loadOne then reports failure 10005 for that
 * config.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.TtSdkGate;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.loader.BaiduLoader;
import com.cmcm.ad.data.loader.GdtLoader;
import com.cmcm.ad.data.loader.KuaiShouLoader;
import com.cmcm.ad.data.loader.PddLoader;
import com.cmcm.ad.data.loader.TtLoader;

/**
 * Loader生成工厂,用于根据AdDataItem中的sourceKey返回相对应的Loader 实例
 * @hide
 */
public class LoaderFactory {
    public static AbstractAdProvider createLoader(Context context, AdDataItem item, int requestNum, int adCount, String posId) {
        if (item == null || TextUtils.isEmpty(item.sourceKey)) {
            return null;
        }
        AbstractAdProvider loader = null;
        try {
            String sourceKey = item.sourceKey;
            // For example, "gdt_123" splits into "gdt" and "123", so the type is "gdt"; a key made
            // only of underscores splits into an empty array and returns null.
            String[] keyArray = sourceKey.split("_");
            if (keyArray.length < 1) {
                return null;
            }
            String sourceType = keyArray[0];
            if ("bd".equals(sourceType)) {
                loader = new BaiduLoader(posId, sourceKey, requestNum,adCount);
            } else if ("gdt".equals(sourceType)) {
                loader = new GdtLoader(posId, sourceKey,requestNum, adCount);
            } else if ("tt".equals(sourceType)) {
                // A tt source yields null while TtSdkGate.isTtSdkAllowed() is false, so that
                // config counts as having no loader.
                if (!TtSdkGate.isTtSdkAllowed()) {
                    return null;
                }
                loader = new TtLoader(posId, sourceKey, context,requestNum,adCount);
            }else if ("pdd".equals(sourceType)){
                loader = new PddLoader(posId, sourceKey,requestNum, adCount);
            }else if("ks".equals(sourceType)) {
                loader = new KuaiShouLoader(posId, sourceKey, requestNum, adCount);
            }
        } catch (Exception e){
            // A constructor that throws leaves loader null, so the failure reaches the caller as a
            // null result rather than an exception.
            e.printStackTrace();
        }
        return loader;
    }
}
