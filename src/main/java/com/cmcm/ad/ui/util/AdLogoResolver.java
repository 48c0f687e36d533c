/*
 * Maps an ad item to the drawable resource id of the small source icon shown beside an ad.
 * getPlatformIcon switches on the item's source type. Types 1 and 2 defer to getLogoByPlatformId,
 * passing the item's getCharCount() value as the platform id. Both methods fall back to the same
 * default side icon for any unlisted code, and only a null item yields 0.
 */
package com.cmcm.ad.ui.util;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;

public class AdLogoResolver {
    /**
     * Example: source types 4 and 11 give the same icon, while type 7 matches no case and keeps
     * the default assigned before the switch.
     */
    public static int getPlatformIcon(AdItem adItem) {
        if (adItem == null) {
            // 0 is never a valid resource id, so callers can tell a null item apart from the
            // default icon.
            return 0;
        }
        int adType = adItem.getAdSourceType();
        int iconResId = R.drawable.adsdk_adsideicon_cmcm;
        switch (adType) {
            case 3:
                iconResId = R.drawable.adsdk_adsideicon_baidu;
                break;
            case 4:
            case 11:
                iconResId = R.drawable.adsdk_adsideicon_gdt;
                break;
            case 5:
            case 9:
            case 10:
                iconResId = R.drawable.adsdk_adsideicon_tt;
                break;
            case 12:
                iconResId = R.drawable.adsdk_adsideicon_pdd;
                break;
            case 13:
                iconResId = R.drawable.adsdk_adsideicon_ks;
                break;
            case 1:
            case 2:
                // Only these two source types look at a second code, and the lookup below treats
                // the value read here as a platform id.
                iconResId = getLogoByPlatformId(adItem.getCharCount());
                break;
        }
        return iconResId;
    }

    public static int getLogoByPlatformId(int platformId) {
        // The default stays when the id matches no case. For example, 72 falls between 71 and 73
        // and returns this icon.
        int iconResId = R.drawable.adsdk_adsideicon_cmcm;
        switch (platformId) {
            case 71:
                iconResId = R.drawable.adsdk_logo_yingcheng;
                break;
            case 73:
                iconResId = R.drawable.adsdk_logo_huzhong;
                break;
            case 90:
                iconResId = R.drawable.adsdk_logo_youshu;
                break;
            case 98:
                iconResId = R.drawable.adsdk_logo_jingzan;
                break;
            case 105:
                iconResId = R.drawable.adsdk_logo_inmobi;
                break;
            case 108:
                iconResId = R.drawable.adsdk_logo_taobao;
                break;
            case 109:
                iconResId = R.drawable.adsdk_logo_xunfei;
                break;
            case 110:
                iconResId = R.drawable.adsdk_logo_kuantong;
                break;
            case 152:
                iconResId = R.drawable.adsdk_logo_linkedme;
                break;
            case 156:
                iconResId = R.drawable.adsdk_logo_ruangao;
                break;
            case 190:
                iconResId = R.drawable.adsdk_logo_jingdong;
                break;
            case 209:
                iconResId = R.drawable.adsdk_logo_toutiao;
                break;
            case 302:
                iconResId = R.drawable.adsdk_logo_yidong;
                break;
            case 5117:
                iconResId = R.drawable.adsdk_logo_huiliang;
                break;
            case 5145:
                iconResId = R.drawable.adsdk_logo_tuia;
                break;
            case 5147:
                iconResId = R.drawable.adsdk_logo_juliang;
                break;
            case 5165:
                iconResId = R.drawable.adsdk_logo_bofan;
                break;
            case 5168:
                iconResId = R.drawable.adsdk_logo_zhiziyun;
                break;
            case 5172:
                iconResId = R.drawable.adsdk_logo_yibo;
                break;
            case 5173:
                iconResId = R.drawable.adsdk_logo_taidixiong;
                break;
        }
        return iconResId;
    }
}
