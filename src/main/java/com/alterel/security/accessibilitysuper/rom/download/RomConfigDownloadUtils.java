/*
 * Asks the ROM config service which rules zip fits this phone, then downloads it.
 * getDownloadMsgJSON sends the OS name and version, model, SDK level and the cloud version kept in
 * CommonConfig as query parameters. It turns a JSON answer with a "url" key into a
 * RomDownloadInfo. downloadZip fetches that url, checks the body against the given md5 using
 * HashUtil, and writes it to the cache file RomConfigFileUtils names. Both use one blocking GET
 * helper and turn every failure into null or false.
 */
package com.alterel.security.accessibilitysuper.rom.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.alterel.security.accessibilitysuper.config.CommonConfig;
import com.alterel.security.accessibilitysuper.util.PhoneOSUtil;
import com.alterel.util.HashUtil;
import com.alterel.utilext.IOUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ROM rules config service: which rules zip fits this phone (GET /rom/config with the
 * phone's system, model and the version held; answer {"url", "md5", "version"}), and fetching
 * that zip with its md5 checked.
 */
public final class RomConfigDownloadUtils {
    static final String CONFIG_URL = "http://permission.cleancloud.example/rom/config";
    /**
     * The limit applies to connecting and to reading separately, so one request can run longer
     * than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private RomConfigDownloadUtils() {
    }

    /** null when the service cannot be asked or offers nothing */
    public static RomDownloadInfo getDownloadMsgJSON(Context context) {
        PhoneOSUtil.Data os = PhoneOSUtil.getData();
        String url = Uri.parse(CONFIG_URL).buildUpon()
                .appendQueryParameter("os", os.getOs())
                .appendQueryParameter("ver", os.getVer())
                .appendQueryParameter("model", Build.MODEL == null ? "" : Build.MODEL)
                .appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("v", String.valueOf(CommonConfig.getInstance(context).getPermissionCloudVersion()))
                .build().toString();
        byte[] body = get(url);
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            // An answer without "url" means nothing is offered. A missing "md5" becomes an empty
            // string and a missing "version" becomes 0.
            if (!json.has("url")) {
                return null;
            }
            return new RomDownloadInfo(json.optString("url"), json.optString("md5"), json.optInt("version"));
        } catch (Exception e) {
            return null;
        }
    }

    /** fetches the zip to RomConfigFileUtils.getDownloadFile; false on failure or a wrong md5 */
    public static boolean downloadZip(Context context, String url, String md5, int version) {
        File file = RomConfigFileUtils.getDownloadFile(context);
        byte[] body = get(url);
        // With a null context there is no target file, and the result is false whatever the
        // download gave.
        if (file == null || body == null) {
            return false;
        }
        try {
            // A null or empty md5 skips the check and the body is written as is; the comparison
            // ignores letter case.
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(HashUtil.hash(body))) {
                return false;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // A failed write removes what was written, so a half-written zip is not left under the
            // download name.
            file.delete();
            return false;
        }
    }

    private static byte[] get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null and reads no body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            byte[] data = IOUtils.readAll(in);
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnecting in finally releases the connection on every path, including errors and
            // non-200 answers.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
