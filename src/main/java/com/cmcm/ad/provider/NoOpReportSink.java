/*
 * A ReportSink that discards every call, and query always returns null. It overrides none of the
 * interface's default methods, so those also land in these empty bodies.
 */
package com.cmcm.ad.provider;

import com.cmcm.ad.interfaces.AdConstants;
import com.cmcm.ad.provider.api.ReportSink;

public class NoOpReportSink implements ReportSink{

    @Override
    public void report(AdConstants type, String pageKey, String errMsg, int errCode, int subErr) {
        // noop
    }

    @Override
    public void record(String prefix, AdConstants scene, String traceId) {
        // noop
    }

    @Override
    public void trace(String message, String tag, String traceId) {
        // noop
    }

    @Override
    public void log(String prefix, AdConstants adScrenType, String message) {
        // noop
    }

    @Override
    public Object query(Object... params) {
        // noop
        return null;
    }
}
