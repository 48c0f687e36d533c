/*
 * Turns ad load start and end callbacks into AdViewReport events. Both callbacks go through one
 * method. That method derives a source code from the item's platform, a repeat-show state and a
 * destroyed state, and reads a func id from the provider. It then sends the report and marks the
 * item as reported.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.config.ProviderHolder;
import com.cmcm.ad.request.listener.AdNativeRequester;
import com.cmcm.ad.interfaces.AdItem;

/**
 * 广告展示上报
 */
public class AdLoadReporter implements AdNativeRequester {
    @Override
    public void reportLoadStart(String posid, int adType, int adDetail, int version, AdItem item) {
        reportLoad(posid, adType, adDetail, version, item);
    }

    @Override
    public void reportLoadEnd(String posid, int adType, int adDetail, int version, AdItem item) {
        reportLoad(posid, adType, adDetail, version, item);
    }
    /**
     * Load广告情况报告
     * @param posid 广告位ID
     * @param adType 广告类型
     * @param adDetail: 广告详情
     * @param action：广告行为，为2时不上报
     * @param item：广告对象，可为null
     */
    private void reportLoad(String posid, int adType, int adDetail, int action, AdItem item) {
        int adSource = getPlatformCode(item);
        int repeatShow = getReportedState(item);
        int destroyed = getDestroyedState(item);
        String funcId = ProviderHolder.getInstance().getProvider().getFuncId(posid);
        // Returns before building the report when action is 2, so nothing is sent and the item is
        // not marked; the values above have already been read by then.
        if (action == 2) {
            return;
        }
        // A null item gives a character count of 0, which is sent through setResType.
        int contentLength = (item != null) ? item.getCharCount() : 0;

        AdViewReport report = new AdViewReport();
        report.setPosId(posid).setAdType(adType).setAdDetail(adDetail).setAction(action)
               .setAdSource(adSource).setAdRepeatShow(repeatShow).setAdDisplayed(destroyed)
               .setFuncId(funcId).setResType(contentLength).report();

        // Runs after the report, so the repeat-show state sent is the one read before this mark.
        markReported(item);
    }

    /**
     * 根据广告平台ID获取上报用的广告源
     */
    private int getPlatformCode(AdItem item) {
        int id = 0;
        if (item != null) {
            id = item.getPlatformId();
        }
        // A null item yields id 0 and so source 0. Platforms 1 and 2 both map to 1, 10 maps to 6
        // and 13 to 8. Any id not listed, such as 7, gives 0.
        switch (id) {
            case 1:
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 5;
            }
            case 10: {
                return 6;
            }
            case 11: {
                return 7;
            }
            case 13: {
                return 8;
            }
            default: {
                return 0;
            }
        }
    }


    /**
     * 判断该广告是是否已经上报
     */
    private int getReportedState(AdItem item) {
        int reportState = 0;
        // Only the data-core AdItem class carries report state: 0 means null or another item
        // class, 1 not yet reported, 2 already reported.
        if (item instanceof com.cmcm.ad.data.core.item.AdItem) {
            boolean reported = ((com.cmcm.ad.data.core.item.AdItem)item).isReported(true);
            reportState = reported ? 2 : 1;
        } else {
            reportState = 0;
        }
        return reportState;
    }

    /**
     * 广告是否已被销毁
     */
    private int getDestroyedState(AdItem item) {
        // Same 0/1/2 scheme: 0 for null or another item class, 1 not destroyed, 2 destroyed.
        if (item instanceof com.cmcm.ad.data.core.item.AdItem) {
            int destroyed = ((com.cmcm.ad.data.core.item.AdItem)item).isDestroyed() ? 2 : 1;
            return destroyed;
        } else {
            return 0;
        }
    }
    
    /**
     * 标记已经被上报
     */
    private void markReported(AdItem item) {
        // Null or items of other classes are left untouched.
        if (item instanceof com.cmcm.ad.data.core.item.AdItem) {
            ((com.cmcm.ad.data.core.item.AdItem)item).markReported(true);
        }
    }
}
