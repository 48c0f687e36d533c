/*
 * Each ad click sends one func-active event carrying the given func id.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.request.listener.AdClickListener;

/**
 * func激活
 */
public class FuncActiveReporter implements AdClickListener {
    @Override
    public void onAdClicked(String funcid) {
        new FuncActiveReport().setFuncId(funcid).report();
    }
}
