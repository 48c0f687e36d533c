/*
 * Builds a GET report URL from three sources in order: the ReportActionBuilder's action
 * parameters, then the ReportRequest's page parameters, then an optional ro flag. It requests that
 * URL on the AsyncTask's background thread and yields the HTTP status, or -1. configure must run
 * before execute; with no action, nothing is sent. Parameters keep insertion order, and a later
 * source replaces an earlier one on the same key, so page parameters win over action parameters.
 * ReportActionBuilder's factories fix posid and ac first, and its setters and static helpers add
 * or overwrite keys.
 */
package com.cmcm.ad.provider.report.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one report of an ad action (impression, click, close, download, landing page...) to the ad
 * server, off the calling thread. The result is the server's HTTP status, or -1 when nothing could
 * be sent.
 */
public class ReportTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Every report URL starts from this base; buildUrl appends the query string.
     */
    static final String REPORT_URL = "http://adreport.example/rp";

    private ReportRequest request;
    private ReportActionBuilder action;
    private boolean reportOnly;

    /**
     * Either argument may be null. A null request just adds no page parameters, while a null
     * action makes doInBackground return -1 without any request.
     */
    public void configure(ReportRequest request, ReportActionBuilder action) {
        this.request = request;
        this.action = action;
    }

    /** A report-only task marks the report so the server counts it without billing it. */
    public void setReportOnly(boolean reportOnly) {
        // Applied when the URL is built, as ro=1, overriding any ro key from the action or the
        // request.
        this.reportOnly = reportOnly;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (action == null) {
            return -1;
        }
        return send(buildUrl());
    }

    String buildUrl() {
        // Copied, so building the URL never changes the builder's own map.
        Map<String, String> params = new LinkedHashMap<>(action.params);
        if (request != null) {
            params.putAll(request.getParams());
        }
        if (reportOnly) {
            params.put("ro", "1");
        }
        StringBuilder url = new StringBuilder(REPORT_URL);
        char separator = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null or empty keys, which bind can add through extras, are dropped. The separator
            // advances only for emitted pairs, so posid=p1 then ac=2 gives "?posid=p1&ac=2".
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is sent empty, and so is a value that fails to encode; spaces become
            // '+'.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after ten seconds; any failure, a timeout
            // included, yields -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only the status line is awaited; the response body is never read.
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * The action part of a report: what happened to which placement, and for which request.
     */
    public static class ReportActionBuilder {
        public static final int ACTION_IMPRESSION = 1;
        public static final int ACTION_CLICK = 2;
        public static final int ACTION_CLOSE = 3;
        public static final int ACTION_DOWNLOAD = 4;
        public static final int ACTION_LP_IMPRESSION = 5;
        public static final int ACTION_LP_CLICK = 6;
        public static final int ACTION_OTHER = 7;

        /**
         * Package-visible so buildUrl and the static helpers can read and change it directly.
         */
        final Map<String, String> params = new LinkedHashMap<>();

        private ReportActionBuilder(String posId, int action) {
            params.put("posid", posId == null ? "" : posId);
            params.put("ac", String.valueOf(action));
        }

        public static ReportActionBuilder impression(String posId) {
            return new ReportActionBuilder(posId, ACTION_IMPRESSION);
        }

        public static ReportActionBuilder click(String posId) {
            return new ReportActionBuilder(posId, ACTION_CLICK);
        }

        public static ReportActionBuilder close(String posId) {
            return new ReportActionBuilder(posId, ACTION_CLOSE);
        }

        public static ReportActionBuilder download(String posId) {
            return new ReportActionBuilder(posId, ACTION_DOWNLOAD);
        }

        public static ReportActionBuilder other(String posId) {
            return new ReportActionBuilder(posId, ACTION_OTHER);
        }

        public static ReportActionBuilder lpImpression(String posId, String requestId) {
            return new ReportActionBuilder(posId, ACTION_LP_IMPRESSION).requestId(requestId);
        }

        public static ReportActionBuilder lpClick(String posId, String requestId) {
            return new ReportActionBuilder(posId, ACTION_LP_CLICK).requestId(requestId);
        }

        /** A result code as the action, with its sub-code. */
        public static ReportActionBuilder ofCode(String posId, int code, int subCode) {
            // The code goes straight into ac, so it need not be one of the ACTION_ constants.
            ReportActionBuilder builder = new ReportActionBuilder(posId, code);
            builder.params.put("sub", String.valueOf(subCode));
            return builder;
        }

        public ReportActionBuilder requestId(String requestId) {
            params.put("reqid", requestId == null ? "" : requestId);
            return this;
        }

        public ReportActionBuilder pageSize(int pageSize) {
            params.put("psize", String.valueOf(pageSize));
            return this;
        }

        public ReportActionBuilder miuiShopCard(boolean miuiShopCard) {
            params.put("mishop", miuiShopCard ? "1" : "0");
            return this;
        }

        /** Adds the extra parameters to the action; null adds none. */
        public static void bind(ReportActionBuilder builder, Map<String, String> extras) {
            if (builder != null && extras != null) {
                builder.params.putAll(extras);
            }
        }

        /** The landing-page type of a click. */
        public static void setLp(ReportActionBuilder builder, int lp) {
            if (builder != null) {
                builder.params.put("lp", String.valueOf(lp));
            }
        }
    }
}
