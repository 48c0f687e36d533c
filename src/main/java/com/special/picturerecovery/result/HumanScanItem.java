package com.special.picturerecovery.result;

import com.special.common.prefs.AppPrefs;

public class HumanScanItem extends AppInitializer {


    public int order = 2;
    public int category = 2;


    private static boolean showHumanScanOrder;


    public HumanScanItem() {
        this.priority = 6;
        this.viewType = 4;

        // The preference is read and then cleared, so only the first item built while it holds
        // true gets order 5 (the person list, unsorted).
        showHumanScanOrder = AppPrefs.getInstance().getBoolean("key_pic_recovery_show_human_scan_order", true);

        if (showHumanScanOrder) {
            this.order = 5;
            AppPrefs.getInstance().putBoolean("key_pic_recovery_show_human_scan_order", false);
        }
    }
}
