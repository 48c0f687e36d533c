/*
 * Sends cm_cn_mainpage_pop records with a function_id, where the action code marks a click as 1,
 * an exposure as 2 and a dismiss as 3. The constructor seeds both fields with 0, and each static
 * helper overwrites them before calling report().
 */
package com.special.common.stats;

import com.special.kinfoc.InfocRecord;

public class MainPagePopReport extends InfocRecord {

    public MainPagePopReport() {
        super("cm_cn_mainpage_pop");
        // A record that is built directly and reported without changes carries action 0.
        this.putInt("action", 0);
        this.putInt("function_id", 0);
    }

    public static void reportClick(int function_id) {
        MainPagePopReport report = new MainPagePopReport();
        report.putInt("action", 1);
        report.putInt("function_id", function_id);
        report.report();
    }

    public static void reportExposure(int function_id) {
        MainPagePopReport report = new MainPagePopReport();
        report.putInt("action", 2);
        report.putInt("function_id", function_id);
        report.report();
    }

    public static void reportDismiss(int function_id) {
        MainPagePopReport report = new MainPagePopReport();
        report.putInt("action", 3);
        report.putInt("function_id", function_id);
        report.report();
    }
}
