/*
 * Runs the two steps of a rule-data update on the caller's thread and reports each step to the
 * registered listeners. checkUpdate sends the engine's current data version to the check address
 * and passes on the size and newest version it reports. updateData downloads the data, checks that
 * it parses as JSON, writes it to the updated-rules file and makes CleanerEngine read it again.
 * Each step calls every listener's start method first and its finish method last, whatever the
 * outcome. The result is RESULT_DISABLED when there is no context or network use is off, and
 * RESULT_NETWORK_ERROR on any other failure.
 */
package com.alterel.keniu.security.core.update;

import android.content.Context;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.core.CleanerEngine;
import com.alterel.scanengin.NetworkSettings;
import com.alterel.utilext.IOUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the update server whether newer rule data exists, and fetches it into the files folder.
 */
public class UpdateManager {
    public static final String CHECK_URL = "https://update.cleancloud.example/cleaner/check";
    public static final String DATA_URL = "https://update.cleancloud.example/cleaner/data";
    /** result codes of FinishUpdateCheck and FinishUpdateData */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NETWORK_ERROR = -1;
    public static final int RESULT_DISABLED = -2;

    private static final int TIMEOUT_MS = 10 * 1000;

    public interface UpdateListener {
        void onStartCheck();

        /**
         * @param resultCode RESULT_OK when asked and answered
         * @param totalSize  bytes of newer data (0 when the data is up to date)
         * @param results    the newest data version
         */
        void FinishUpdateCheck(int resultCode, long totalSize, String results);

        void onStartData();

        void FinishUpdateData(int resultCode);
    }

    private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    /**
     * Null and duplicate listeners are ignored, so each listener hears a step once.
     */
    public void addListener(UpdateListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Returns a snapshot, so listeners are called outside the lock and may add listeners while
     * they are being told.
     */
    private UpdateListener[] listeners() {
        synchronized (listeners) {
            return listeners.toArray(new UpdateListener[0]);
        }
    }

    public void checkUpdate() {
        for (UpdateListener l : listeners()) {
            l.onStartCheck();
        }
        int code = RESULT_OK;
        long size = 0;
        // The current version is sent in the query and stays the reported version when the reply
        // leaves it out or the check fails.
        String version = CleanerEngine.getInstance().getDataVersion();
        if (!networkAllowed()) {
            code = RESULT_DISABLED;
        } else {
            try {
                String reply = get(CHECK_URL + "?version=" + URLEncoder.encode(version, "UTF-8"));
                JSONObject json = new JSONObject(reply);
                // A reply without a size reports 0, which listeners read as up to date.
                size = json.optLong("size", 0);
                version = json.optString("version", version);
            } catch (Exception e) {
                code = RESULT_NETWORK_ERROR;
            }
        }
        for (UpdateListener l : listeners()) {
            l.FinishUpdateCheck(code, size, version);
        }
    }

    public void updateData() {
        for (UpdateListener l : listeners()) {
            l.onStartData();
        }
        int code = RESULT_OK;
        Context context = MoSecurityApplication.getAppContext();
        if (!networkAllowed() || context == null) {
            code = RESULT_DISABLED;
        } else {
            try {
                String data = get(DATA_URL);
                // Parsed only to reject a reply that is not JSON before it replaces the file on
                // disk.
                new JSONObject(data);
                File target = new File(context.getFilesDir(), CleanerEngine.UPDATED_RULES);
                FileOutputStream out = new FileOutputStream(target);
                try {
                    out.write(data.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // Clears the engine's loaded version so its next question reads the new file.
                CleanerEngine.getInstance().reload();
            } catch (Exception e) {
                code = RESULT_NETWORK_ERROR;
            }
        }
        for (UpdateListener l : listeners()) {
            l.FinishUpdateData(code);
        }
    }

    private static boolean networkAllowed() {
        Context context = MoSecurityApplication.getAppContext();
        // A missing context counts as network use being off.
        return context != null && NetworkSettings.isEnabled(context);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 becomes an exception, which both callers turn into
            // RESULT_NETWORK_ERROR.
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            byte[] data = IOUtils.readAll(in);
            in.close();
            return new String(data, "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
