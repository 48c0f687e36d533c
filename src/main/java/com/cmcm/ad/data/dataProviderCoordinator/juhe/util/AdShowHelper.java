/*
 * Applies the show-frequency rotation to an ad list: recordShow bumps a slot's counter after a
 * display, and moveToFront uses the resulting index to reorder the list.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.util;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;

import java.util.List;

public class AdShowHelper {
    public static void moveToFront(String adSlot, List<AdDataItem> list) {
        if (AdShowFrequency.getInstance().isSwitchOn(adSlot)) {
            int index = AdShowFrequency.getInstance().pickIndex(adSlot);
            if (index != 0 && index < list.size()) {
                // The other items keep their relative order, and index 0 or an index past the end
                // leaves the list unchanged.
                list.add(0, list.remove(index));
            }
        }
    }

    public static void recordShow(String adSlot) {
        AdShowFrequency adShowFrequency = AdShowFrequency.getInstance();
        if (adShowFrequency.isSwitchOn(adSlot)) {
            adShowFrequency.setShowCount(adSlot, adShowFrequency.getShowCount(adSlot) + 1);
        }
    }
}
