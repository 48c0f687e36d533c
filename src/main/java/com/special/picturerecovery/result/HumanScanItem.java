package com.special.picturerecovery.result;

import com.special.common.prefs.AppPrefs;

public class HumanScanItem extends AppInitializer {


    public int spanSize = 2;
    public int minSpanSize = 2;


    private static boolean showHumanScanOrder;


    public HumanScanItem() {
        this.priority = 6;
        this.viewType = 4;

        // The preference is read and then cleared, so only the first item built while it holds
        // true gets span 5.
        showHumanScanOrder = AppPrefs.getInstance().getBoolean3("key_pic_recovery_show_human_scan_order", true);

        if (showHumanScanOrder) {
            this.spanSize = 5;
            AppPrefs.getInstance().putBoolean3("key_pic_recovery_show_human_scan_order", false);
        }
    }
}
