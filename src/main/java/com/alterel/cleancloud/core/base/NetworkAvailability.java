/*
 * Checks whether a network is up and sends one POST to the clean cloud. post returns every outcome
 * as an HttpResult and never throws. It writes the whole body at a fixed length and reads the
 * reply body only for status 200. An exception is recorded in error, and the status code read
 * before it is kept.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.utilext.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the clean cloud can be reached, and its HTTP exchange.
 */
public final class NetworkAvailability {
    /**
     * Applies to both the connect and the read, so each phase may wait up to ten seconds.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private NetworkAvailability() {
    }

    /** The answer of one POST: the status code and the body (null when none came). */
    public static class HttpResult {
        public int responseCode;
        public byte[] responseData;
        public Exception error;

        /**
         * A 200 whose body read failed has responseData null, so it is not ok; the exception is
         * then in error.
         */
        public boolean isOk() {
            return responseCode == HttpURLConnection.HTTP_OK && responseData != null;
        }
    }

    public static boolean isAvailable(Context context) {
        return com.alterel.utilext.NetworkUtil.IsNetworkAvailable(context);
    }

    public static HttpResult post(String url, byte[] body, String contentType) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode needs body.length first; a null body throws here and comes back as
            // error.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            result.responseCode = conn.getResponseCode();
            if (result.responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                byte[] data = IOUtils.readAll(in);
                in.close();
                result.responseData = data;
            }
        } catch (Exception e) {
            result.error = e;
        } finally {
            // Runs on success and failure alike, so the connection is released even when writing
            // or reading threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
