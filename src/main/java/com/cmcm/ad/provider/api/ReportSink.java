package com.cmcm.ad.provider.api;

import com.cmcm.ad.interfaces.AdConstants;

/**
 * Receiver for report, record, trace and log events, plus a free-form query.
 */
public interface ReportSink {

    void report(AdConstants type, String pageKey, String errMsg, int errCode, int subErr);

    void record(String prefix, AdConstants scene, String traceId);

    void trace(String prefix, String tag, String message);

    void log(String prefix, AdConstants type, String message);

    Object query(Object... params);
}
