/*
 * Picks a download report type from the download switch and the pre_gif switch, then sends a
 * download event with that type through the view provider. Switch 1 with pre_gif 1 or 2 gives type
 * 1 or 3, and switch 2 gives type 2 or 4. For example, switch 2 with pre_gif 1 reports type 2.
 */
package com.cmcm.ad.data.file;

import com.cmcm.ad.providers.AdProviders;

/**
 * 下载上报帮助类，根据两个开关的组合确定上报类型
 */

public class DownloadReporter {
    public static void reportDownload(String posid, String url, int error, byte eventType) {

        // Any other value of either switch sends no event.
        if (DownloadSwitch.getDownloadSwitch() == 1) {
            if (DownloadSwitch.getPreGifSwitch() == 1) {
                AdProviders.getInstance().getViewProvider().reportDownloadEvent(posid, eventType, url, (byte) 1, error);
            } else if (DownloadSwitch.getPreGifSwitch() == 2) {
                AdProviders.getInstance().getViewProvider().reportDownloadEvent(posid, eventType, url, (byte) 3, error);
            }
        } else if (DownloadSwitch.getDownloadSwitch() == 2) {
            if (DownloadSwitch.getPreGifSwitch() == 1) {
                AdProviders.getInstance().getViewProvider().reportDownloadEvent(posid, eventType, url, (byte) 2, error);
            } else if (DownloadSwitch.getPreGifSwitch() == 2) {
                AdProviders.getInstance().getViewProvider().reportDownloadEvent(posid, eventType, url, (byte) 4, error);
            }
        }
    }
}
