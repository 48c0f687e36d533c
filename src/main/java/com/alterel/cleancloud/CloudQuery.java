package com.alterel.cleancloud;

import android.content.Context;

import com.alterel.scanengin.NetworkSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clean cloud's questions: which folders hold a package's cache, and which package a folder
 * on the storage belongs to. Nothing is asked when the engine may not use the network.
 */
public class CloudQuery {
    public static final String CACHE_QUERY_URL = "http://cache.cleancloud.example/query";
    public static final String RESIDUAL_QUERY_URL = "http://residual.cleancloud.example/query";
    /** names asked in one request */
    private static final int BATCH = 64;
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * A package's cache folders (relative to a storage root) and what they hold.
     */
    public static class CacheInfo {
        public final List<String> paths = new ArrayList<String>();
        public String description;
    }

    /**
     * The packages a storage folder belongs to, and the app's name.
     */
    public static class DirOwner {
        public final List<String> packages = new ArrayList<String>();
        public String name;
    }

    private final Context context;
    private volatile boolean released = false;

    public CloudQuery(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return !released && context != null && NetworkSettings.isEnabled(context);
    }

    /**
     * The cache folders the cloud knows for each of the packages (those it knows nothing of are
     * left out).
     */
    public Map<String, CacheInfo> queryCache(Collection<String> packages) {
        Map<String, CacheInfo> result = new HashMap<String, CacheInfo>();
        for (List<String> batch : batches(packages)) {
            JSONArray items = ask(CACHE_QUERY_URL, "pkgs", batch);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null || item.optString("pkg", "").isEmpty()) {
                    continue;
                }
                CacheInfo info = new CacheInfo();
                info.description = item.optString("desc", null);
                JSONArray paths = item.optJSONArray("paths");
                for (int j = 0; paths != null && j < paths.length(); j++) {
                    info.paths.add(paths.optString(j));
                }
                result.put(item.optString("pkg"), info);
            }
        }
        return result;
    }

    /**
     * The owners the cloud knows for each of the folder names (those it knows nothing of are left
     * out).
     */
    public Map<String, DirOwner> queryResidual(Collection<String> dirs) {
        Map<String, DirOwner> result = new HashMap<String, DirOwner>();
        for (List<String> batch : batches(dirs)) {
            JSONArray items = ask(RESIDUAL_QUERY_URL, "dirs", batch);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null || item.optString("dir", "").isEmpty()) {
                    continue;
                }
                DirOwner owner = new DirOwner();
                owner.name = item.optString("name", item.optString("dir"));
                JSONArray pkgs = item.optJSONArray("pkgs");
                for (int j = 0; pkgs != null && j < pkgs.length(); j++) {
                    owner.packages.add(pkgs.optString(j));
                }
                result.put(item.optString("dir"), owner);
            }
        }
        return result;
    }

    public void release() {
        released = true;
    }

    private List<List<String>> batches(Collection<String> names) {
        List<List<String>> batches = new ArrayList<List<String>>();
        List<String> batch = new ArrayList<String>();
        if (names != null) {
            for (String name : names) {
                batch.add(name);
                if (batch.size() == BATCH) {
                    batches.add(batch);
                    batch = new ArrayList<String>();
                }
            }
        }
        if (!batch.isEmpty()) {
            batches.add(batch);
        }
        return batches;
    }

    /**
     * The "results" array of the answer, or null when the question could not be asked.
     */
    private JSONArray ask(String url, String param, List<String> names) {
        if (!isAvailable() || names.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (String name : names) {
                if (query.length() > 0) {
                    query.append(',');
                }
                query.append(name);
            }
            conn = (HttpURLConnection) new URL(url + "?" + param + "=" + URLEncoder.encode(query.toString(), "UTF-8")).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8")).optJSONArray("results");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
