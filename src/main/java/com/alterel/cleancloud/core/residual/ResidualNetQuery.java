/*
 * Base for the residual network queries: holds the credentials and language sent with each
 * request, per-folder limits on sub-folder counts, and running scan counters. Subclasses call ask
 * with a path and a JSON array of keys; it signs and posts the request and returns the answers
 * keyed by their k field, or null when the network is down or the exchange fails. limitFor reads
 * the limits setPathLimit stores, and count feeds the counters getScanInfo copies out.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.NetworkAvailability;
import com.alterel.cleancloud.support.stats.ScanInfo;
import com.alterel.cleancloud.util.common.CloudUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the two residual network queries share: the query keys, the language, limits on how many
 * sub-folders of a folder one query asks about, the counters, and the JSON exchange with the
 * clean cloud's residual host: POST {"id", "key", "lang", "q": [keys]} answered by
 * {"r": [{"k": key, ...}]}.
 */
abstract class ResidualNetQuery {
    static final String HOST_URL = "http://residual.cleancloud.example";

    /** errorCode of an item the network could not answer */
    static final int ERROR_NETWORK = -1;
    /** errorCode of an item left out by a path limit */
    static final int ERROR_LIMITED = -2;

    final Context context;
    final CleanCloudConfig config;
    private short queryId;
    private String queryKey;
    private String querySecret;
    private volatile String language = "en";
    private final Map<String, Integer> pathLimits = new HashMap<String, Integer>();
    private final ScanInfo scanInfo = new ScanInfo();

    ResidualNetQuery(Context context, CleanCloudConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * ask reads these three values when building each request, so they must be set before the
     * first query.
     */
    public void setQueryKeys(short id, String key, String secret) {
        queryId = id;
        queryKey = key;
        querySecret = secret;
    }

    public void setLanguage(String lang) {
        // Null or empty input is ignored and the previous language, initially en, is kept.
        if (!TextUtils.isEmpty(lang)) {
            language = CloudUtil.normalizeLanguage(lang);
        }
    }

    String getLanguage() {
        return language;
    }

    /** at most max sub-folders of path go into one query (max < 0 lifts the limit) */
    public boolean setPathLimit(String path, int max) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Keys are stored lower-cased so limitFor matches a parent folder regardless of case.
        synchronized (pathLimits) {
            if (max < 0) {
                pathLimits.remove(path.toLowerCase());
            } else {
                pathLimits.put(path.toLowerCase(), max);
            }
        }
        return true;
    }

    /** the limit for a folder's parent, or -1 */
    int limitFor(String path) {
        // Looks up the part before the last '/': 'Android/data/app' checks 'android/data'. A path
        // with no '/' or with only a leading one returns -1.
        if (path == null) {
            return -1;
        }
        int cut = path.lastIndexOf('/');
        if (cut <= 0) {
            return -1;
        }
        synchronized (pathLimits) {
            Integer max = pathLimits.get(path.substring(0, cut).toLowerCase());
            return max == null ? -1 : max;
        }
    }

    /**
     * Returns a copy taken under the lock, one consistent snapshot.
     */
    public synchronized ScanInfo getScanInfo() {
        ScanInfo copy = new ScanInfo();
        copy.version = scanInfo.version;
        copy.status = scanInfo.status;
        copy.loadTime = scanInfo.loadTime;
        copy.queryCount = scanInfo.queryCount;
        copy.hitCount = scanInfo.hitCount;
        return copy;
    }

    public synchronized void resetScanInfo() {
        // version is left as it is; only the per-scan counters are cleared.
        scanInfo.status = 0;
        scanInfo.loadTime = 0;
        scanInfo.queryCount = 0;
        scanInfo.hitCount = 0;
    }

    synchronized void count(int asked, int hits, long millis, int status) {
        scanInfo.queryCount += asked;
        scanInfo.hitCount += hits;
        scanInfo.loadTime += millis;
        // Counts add up across calls, while status keeps just the latest value.
        scanInfo.status = status;
    }

    /** the answers by key, or null when the cloud could not be asked */
    Map<String, JSONObject> ask(String path, JSONArray keys) {
        // An empty key array gives an empty map without touching the network, so callers can tell
        // 'nothing asked' from failure (null).
        if (keys.length() == 0) {
            return new HashMap<String, JSONObject>();
        }
        if (!NetworkAvailability.isAvailable(context)) {
            return null;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("id", queryId);
            request.put("key", queryKey);
            // The signature is the md5 hex of key, secret and the key array's JSON joined by ':',
            // so it changes with the exact keys sent.
            request.put("sign", com.alterel.cleancloud.support.util.HashUtil.md5Hex(
                    com.alterel.cleancloud.support.util.HashUtil.createMd5Digest(),
                    queryKey + ":" + querySecret + ":" + keys.toString()));
            request.put("lang", language);
            request.put("q", keys);
            NetworkAvailability.HttpResult result = NetworkAvailability.post(HOST_URL + path,
                    request.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            if (!result.isOk()) {
                return null;
            }
            JSONArray answers = new JSONObject(new String(result.responseData, StandardCharsets.UTF_8))
                    .optJSONArray("r");
            Map<String, JSONObject> byKey = new HashMap<String, JSONObject>();
            for (int i = 0; answers != null && i < answers.length(); i++) {
                JSONObject answer = answers.optJSONObject(i);
                // Answers without k are dropped; if two share a k, the later one wins.
                if (answer != null && answer.has("k")) {
                    byKey.put(answer.optString("k"), answer);
                }
            }
            return byKey;
        } catch (Exception e) {
            return null;
        }
    }

    static java.util.List<String> strings(JSONArray array) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Null and empty entries are skipped, and a null array gives an empty list.
            String s = array.optString(i, null);
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }
}
