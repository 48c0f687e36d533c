/*
 * Sends one record per event with all three fields show_, authority and click_. The method called
 * decides which field carries the caller's value, and the other two are sent as 0.
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

public class HomePopReport extends InfocRecord {
    public HomePopReport() {
        super("cm_cooler_homepop_first");
    }

    @Override
    public void setupDefaults() {
        super.setupDefaults();
    }

    /**
     * A new record is made on each call, so no field carries over between reports.
     */
    public static void reportClick(byte click){
        HomePopReport homePopReport = new HomePopReport();
        homePopReport.putByte("show_",(byte)0);
        homePopReport.putByte("authority",(byte)0);
        homePopReport.putByte("click_",click);
        homePopReport.report();
    }
    public static void reportShow(int show){
        HomePopReport homePopReport = new HomePopReport();
        homePopReport.putInt("show_",show);
        homePopReport.putByte("authority",(byte)0);
        homePopReport.putByte("click_",(byte)0);
        homePopReport.report();
    }

    public static void reportAuthority(int authority){
        HomePopReport homePopReport = new HomePopReport();
        homePopReport.putByte("show_",(byte)0);
        homePopReport.putInt("authority",authority);
        homePopReport.putByte("click_",(byte)0);
        homePopReport.report();
    }
}
