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

    /** A finished app download: the type-5 report, as log sends it. */
    default void reportDownload(String posId, AdConstants item, String referId) {
        log(posId, item, referId);
    }

    /** An installed app: the type-6 report, as record sends it. */
    default void bindAd(String posId, AdConstants item, String referId) {
        record(posId, item, referId);
    }

    default void showAd(AdConstants item, String posId, String referId, int type, int code) {
        report(item, posId, referId, type, code);
    }

    /** Result 1 (downloaded) and 2 (installed) of the Xiaomi market, as query's table type. */
    default Object onMiuiShopResult(int result, Object params) {
        return query(result, params);
    }

    default void reportEvent(String posId, String item, String extra) {
        trace(posId, item, extra);
    }

    default void dispatch(String posId, String item, String extra) {
        trace(posId, item, extra);
    }
}
