/*
 * Routes each dispatch call to a static report method after dropping null params silently. The
 * basic and fallback calls go to impression reports in AdReportDefault, where fallback is
 * report-only. Lp and type 6 send click reports through AdReportLp, and type 5 sends a
 * landing-page impression. Coded reports go to AdReportDefault.reportWithCode.
 */
package com.cmcm.ad.provider.report;

import com.cmcm.ad.provider.api.AdDispatcher;
import com.cmcm.ad.provider.api.AdParams;

public class AdDispatcherImpl implements AdDispatcher{

    @Override
    public void dispatchBasic(AdParams params) {
        if(params == null){
            return;
        }
        AdReportDefault.reportBasic(params);
    }

    @Override
    public void dispatchLp(AdParams params) {
        if(params == null) {
            return;
        }
        AdReportLp.reportLp(params);
    }

    @Override
    public void dispatchType5(AdParams params) {
        if(params == null){
            return;
        }
        AdReportLp.reportType5(params);
    }

    @Override
    public void dispatchType6(AdParams params) {
        if(params == null){
            return;
        }
        AdReportLp.reportType6(params);
    }

    @Override
    public void dispatchFallback(AdParams params) {
        if(params == null){
            return;
        }
        AdReportDefault.reportExpose(params);

    }

    /**
     * The interface calls these two ints type and code. They are passed on as errCode and subErr,
     * and errCode also selects which URL list reportWithCode processes.
     */
    @Override
    public void dispatchWithCode(AdParams params, int errCode, int subErr) {
        if(params == null) {
            return;
        }
        AdReportDefault.reportWithCode(params, errCode, subErr);
    }
}
