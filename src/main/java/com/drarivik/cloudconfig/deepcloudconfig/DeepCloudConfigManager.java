/*
 * Fetches config from the server and hands it to DeepCloudConfigLoader. triggerUpdate needs a
 * context and an update that is forced or due according to DeepCloudConfig. It builds a query URL
 * describing the app and device, fetches with retries, and accepts only a JSON object whose ret is
 * 0. It then writes the body to the cache file, stores the server's interval and the fetch time
 * that shouldUpdate reads, and finally applies the cached file. A failure before the cache write
 * leaves the previous cache and timestamps unchanged.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.cloudconfig.prefs.ConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.util.CloudConfigUtils;
import com.drarivik.cloudconfig.util.DebugLog;
import com.drarivik.cloudconfig.util.NetworkUtil2;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the config from the cloud config server, keeps the answer in a file and applies it to
 * the store through DeepCloudConfigLoader.
 */
public class DeepCloudConfigManager {
    static final String SERVER_URL = "https://cloudcfg.example/cloudconfig/get";
    private static final int TIMEOUT_MS = 10000;
    private static final int ATTEMPTS = 3;

    private static final DeepCloudConfigManager instance = new DeepCloudConfigManager();

    public static DeepCloudConfigManager getInstance() {
        return instance;
    }

    /**
     * Fetches and applies the config when forced or when it is due. Runs on the caller's thread
     * (it does network work). Returns whether a new config was applied.
     */
    public synchronized boolean triggerUpdate(boolean force) {
        // The instance lock makes overlapping triggers run one after another. A call waiting
        // behind a successful fetch finds the new timestamp and, unless forced, returns false
        // until the interval has passed.
        Context context = CloudConfigState.getContext();
        if (context == null) {
            return false;
        }
        if (!force && !DeepCloudConfig.getInstance().shouldUpdate()) {
            return false;
        }
        String url = buildUrl(context);
        String body = NetworkUtil2.fetchWithRetry(url, TIMEOUT_MS, ATTEMPTS);
        DebugLog.info("cloudconfig", "fetch " + url + " -> " + (body == null ? "null" : body.length() + " chars"));
        // A null body, or one that is not a JSON object, ends here without touching the cache or
        // the timestamps.
        if (!CloudConfigUtils.isValidJsonObject(body)) {
            return false;
        }
        try {
            JSONObject response = new JSONObject(body);
            // A ret other than 0, or a missing one (read as -1), counts as a failed fetch.
            if (response.optInt("ret", -1) != 0) {
                return false;
            }
            // The file is written before the timestamps, so if the write fails the config stays
            // due and the next trigger tries again.
            if (!writeCache(DeepCloudConfigLoader.getCacheFile(context), body)) {
                return false;
            }
            // The interval arrives in seconds and is stored in milliseconds, so 3600 becomes
            // 3600000 (one hour). A zero, negative or absent value keeps whatever interval is
            // already stored.
            long intervalSec = response.optLong("interval", 0);
            if (intervalSec > 0) {
                ConfigFacade.putCfgLong(DeepCloudConfig.KEY_INTERVAL, intervalSec * 1000L);
            }
            // The fetch time is saved before the apply below, so it stays recorded even when
            // loadConfig then fails.
            ConfigFacade.putCfgLong(DeepCloudConfig.KEY_LAST_UPDATE, System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
        // Returns the loader's result, so a fetch that succeeded but whose cache cannot be applied
        // still reports false.
        return DeepCloudConfigLoader.loadConfig();
    }

    /**
     * The query describes product, channel, package, app version, config version, language,
     * country, carrier code, device id, brand, model and API level. test is 1 only when
     * CloudConfigState's debug flag is set. nonNull sends an empty string for the wrapped values
     * that are null or empty.
     */
    static String buildUrl(Context context) {
        Uri.Builder b = Uri.parse(SERVER_URL).buildUpon();
        b.appendQueryParameter("product", CloudConfigState.getProductKey());
        b.appendQueryParameter("channel", CloudConfigState.getChannel());
        b.appendQueryParameter("channel_name", nonNull(ConfigFacade.getChannelName()));
        b.appendQueryParameter("pkg", nonNull(ConfigFacade.getPackageName()));
        b.appendQueryParameter("ver", String.valueOf(getVersionCode(context)));
        b.appendQueryParameter("cfgver", nonNull(ConfigFacade.getConfigVersion()));
        b.appendQueryParameter("launcher", nonNull(ConfigFacade.getLauncherName()));
        b.appendQueryParameter("lang", CloudConfigUtils.getLanguage(context));
        b.appendQueryParameter("country", CloudConfigUtils.getCountry(context));
        b.appendQueryParameter("mcc", nonNull(CloudConfigUtils.getSimOperatorMcc(context)));
        b.appendQueryParameter("aid", CloudConfigUtils.getAndroidId(context));
        b.appendQueryParameter("brand", CloudConfigUtils.getDeviceBrand());
        b.appendQueryParameter("model", nonNull(Build.MODEL));
        b.appendQueryParameter("api", String.valueOf(Build.VERSION.SDK_INT));
        b.appendQueryParameter("test", CloudConfigState.isDebug() ? "1" : "0");
        return b.build().toString();
    }

    /**
     * Falls back to 0 when the package lookup fails, in which case ver=0 is sent.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * The body goes to a .tmp sibling first and is then renamed onto the cache file, so a write
     * that fails partway never lands in the file loadConfig reads. The rename result becomes the
     * return value.
     */
    private static boolean writeCache(File file, String body) {
        File dir = file.getParentFile();
        // A missing directory is created first, and failing to create it ends the write.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(body.getBytes(StandardCharsets.UTF_8));
            // Closing here flushes the bytes before the rename. out is then set to null so the
            // finally block does not close it a second time.
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
