/*
 * The setters are private, so the static report(item, action) is the only way to fill this record;
 * it creates one, sets item then action, and sends it.
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

//更多功能推荐
public class MoreFunctionRecommendReport extends InfocRecord {

    public MoreFunctionRecommendReport() {
        super("cm_cooler_morefunction_recommend");
    }

    private MoreFunctionRecommendReport setAction(byte value) {
        putByte("action", value);
        return this;
    }

    private MoreFunctionRecommendReport setItem(byte value) {
        putByte("item", value);
        return this;
    }

    public static void report(byte item, byte action){
        new MoreFunctionRecommendReport()
                .setItem(item)
                .setAction(action)
                .report();
    }
}
