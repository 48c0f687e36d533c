/*
 * Collects the columns of one report row as strings in a per-instance map and sends them under the
 * table name given to the constructor. Subclasses call setInt, setByte and setString any number of
 * times, then finish. finish adds an upload timestamp when none was set, joins the entries as
 * key=value pairs separated by '&', and passes the text to InfocManager.
 */
package com.cmcm.download.report;

import android.text.TextUtils;

import com.cm.base.infoc.InfocManager;
import com.cmcm.download.DownloadConfig;
import com.cmcm.download.task.DLogger;

import java.util.HashMap;
import java.util.Map;

class ReportBase {
    /**
     * Copied from the build config per instance. It controls both the debug logging and the
     * exception in finish.
     */
    private final boolean DEBUG = DownloadConfig.DEBUG;

    private String tableName = null;

    private Map<String, String> params = new HashMap<>();

    private boolean dirty = false;

    public ReportBase(String tableName) {
        this.tableName = tableName;
    }

    protected void log(String msg) {
        if (DEBUG) {
            DLogger.debug((tableName == null ? "CommonSupportReportBase" : tableName), String.format("[%s] --> %s", tableName, msg));
        }
    }

    public void setInt(String key, int value) {
        params.put(key, String.valueOf(value));
        if (DEBUG) {
            log(String.format("SET I: %s=%d", key, value));
        }
    }

    public void setByte(String key, byte value) {
        params.put(key, String.valueOf(value));
        if (DEBUG) {
            log(String.format("SET I: %s=%d", key, value));
        }
    }

    public void setString(String key, String value) {
        // A null value is skipped entirely, so an earlier value for the key stays in place.
        if (value == null) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            value = value.replace("&", "_");
        }

        params.put(key, value);
        if (DEBUG) {
            log(String.format("SET I: %s='%s'", key, value));
        }
    }

    public final void finish() {
        // Only debug builds throw here. Otherwise an empty table name or empty map still goes on
        // to be sent.
        if (TextUtils.isEmpty(tableName) || params.isEmpty()) {
            if (DEBUG) {
                throw new RuntimeException("tableName is empty or data is empty");
            }
        }

        // 如果uptime2字段没有的话, 就加一
        if (TextUtils.isEmpty(params.get("uptime2"))) {
            // Stored in seconds, so 1,700,000,000,123 ms becomes 1700000000. A caller can preset
            // uptime2 to override it.
            params.put("uptime2", String.valueOf(System.currentTimeMillis() / 1000));
        }

        // Values have '&' replaced, so the row travels as a "k=v&k2=v2" text.
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(param.getKey()).append('=').append(param.getValue());
        }
        InfocManager.reportWithString(tableName, data.toString(), false);
    }
}
