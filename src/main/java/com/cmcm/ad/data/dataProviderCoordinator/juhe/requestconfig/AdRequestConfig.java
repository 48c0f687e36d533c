/*
 * Keeps, for each placement, the list of ad sources in waterfall order, shared by a singleton
 * under one lock. setup reads the rows saved in ad_sdk.db and then fetches the server copy on a
 * pool thread. getDataItems reads the saved rows lazily the first time and hands out copies. fetch
 * falls back to a blocking server fetch when a placement has no sources yet. A successful refresh
 * replaces memory and the table together, while a failed download or parse leaves both untouched.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.db.DbManager;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.thirdparty.AdThreadPool;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The remote ad-source configuration: for each placement, the ad sources that may fill it, in
 * waterfall order. It is fetched from the config server for the publisher id, kept in memory and
 * in the "posinfo" table of ad_sdk.db, and served from there until the next refresh.
 */
public class AdRequestConfig {
    private static final String TAG = "AdRequestConfig";
    /**
     * refresh appends "?pid=" and the publisher id to this address.
     */
    static final String CONFIG_URL = "http://adcfg.example/posinfo";
    private static final String TABLE = "posinfo";

    /**
     * volatile so the double-checked getInstance never hands out a half-built object.
     */
    private static volatile AdRequestConfig instance;

    private Context context;
    private String publisherId;
    private boolean debug;
    /**
     * Set once the table has been read or a server config has replaced memory, so the table is
     * read at most once and never over fresher server data.
     */
    private boolean dbLoaded;
    private String configString;
    /**
     * Placement to sources sorted by ascending priority; guarded by lock, and lists are copied
     * before they leave the class.
     */
    private final Map<String, List<AdDataItem>> configs = new HashMap<>();
    private final Object lock = new Object();

    /**
     * The three loaders name the result callback differently; each default hands it on, so the
     * one a listener overrides is reached.
     */
    public interface AdRequestCallback {
        default void onResult(String posId, List<AdDataItem> items) {
            onConfigsLoaded(posId, items);
        }

        default void onConfigsLoaded(String posId, List<AdDataItem> items) {
            onSuccess(posId, items);
        }

        default void onSuccess(String posId, List<AdDataItem> items) {
        }
    }

    public static AdRequestConfig getInstance() {
        if (instance == null) {
            synchronized (AdRequestConfig.class) {
                if (instance == null) {
                    instance = new AdRequestConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Both steps run off the caller's thread; the saved rows load first so sources are usable
     * while the network fetch is still running.
     */
    public void setup(Context context, String publisherId) {
        this.context = context;
        this.publisherId = publisherId;
        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadFromDb();
                refresh();
            }
        });
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the periodic refresh; the sources known so far stay in use. */
    public void stop() {
        // An interval of 0 makes startMonitoring cancel the pending refresh without scheduling
        // another.
        if (getContext() != null) {
            ConfigChangeMonitor.getInstance(getContext()).startMonitoring(0);
        }
    }

    public void log(String tag, boolean hasPid) {
        AdLogger.logInfoTagged(tag, (hasPid ? "pid:" + getPublisherId() + " " : "") + "configs:" + configs.keySet());
    }

    /** The config JSON last received from the server, or null before the first one. */
    public String getConfigString() {
        return configString;
    }

    /** The sources of a placement as far as they are known now, in waterfall order. */
    public List<AdDataItem> getDataItems(String posId) {
        // A no-op after the first read or after any successful refresh; the copy keeps callers
        // from changing the shared lists.
        loadFromDb();
        synchronized (lock) {
            List<AdDataItem> items = configs.get(posId);
            return items == null ? new ArrayList<AdDataItem>() : new ArrayList<>(items);
        }
    }

    public List<AdDataItem> getItemsByPosId(String posId) {
        return getDataItems(posId);
    }

    /**
     * Calls back on a worker thread with the placement's sources; when none is known yet, the
     * config is fetched from the server first.
     */
    public void fetch(final String posId, final AdRequestCallback callback) {
        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<AdDataItem> items = getDataItems(posId);
                // An unknown placement costs one blocking server fetch; if that fails, the
                // callback still runs, with an empty list.
                if (items.isEmpty()) {
                    refresh();
                    items = getDataItems(posId);
                }
                if (callback != null) {
                    callback.onResult(posId, items);
                }
            }
        });
    }

    public void request(String posId, AdRequestCallback callback) {
        fetch(posId, callback);
    }

    public void requestAdData(String posId, AdRequestCallback callback) {
        fetch(posId, callback);
    }

    private Context getContext() {
        // Falls back to the application context, so the database can be used before setup has run.
        return context != null ? context : BaseApplication.getAppContext();
    }

    private String getPublisherId() {
        // Without a publisher id, the query uses the SDK code from ErrorCodes instead.
        return TextUtils.isEmpty(publisherId) ? String.valueOf(ErrorCodes.KeywordCodes.sdkCode) : publisherId;
    }

    /** Fetches the config from the server; a failed fetch keeps the sources known so far. */
    public boolean refresh() {
        // Runs the HTTP request on the calling thread, so it must not be called on the main
        // thread.
        String json = download(CONFIG_URL + "?pid=" + getPublisherId());
        if (json == null) {
            return false;
        }
        Map<String, List<AdDataItem>> parsed;
        try {
            // Parsing fully before taking the lock means a malformed reply never clears the
            // sources already known.
            parsed = parse(json);
        } catch (Exception e) {
            AdLogger.logErrorTagged(TAG, "bad config: " + e);
            return false;
        }
        synchronized (lock) {
            // Replaces every placement at once; a placement missing from the reply is dropped.
            configs.clear();
            configs.putAll(parsed);
            configString = json;
            // Blocks a later loadFromDb from appending the older saved rows onto this fresh
            // config.
            dbLoaded = true;
        }
        // Written outside the lock; memory already holds the new config even if the write fails.
        saveToDb(parsed);
        return true;
    }

    /**
     * Expects {"data": {placement: [source, ...]}}; a missing "data" object or a non-array value
     * throws and rejects the whole reply. For example,
     * {"data":{"p1":[{"priority":2},{"priority":1}]}} gives p1 with the priority-1 source first.
     */
    static Map<String, List<AdDataItem>> parse(String json) throws Exception {
        JSONObject data = new JSONObject(json).getJSONObject("data");
        Map<String, List<AdDataItem>> result = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String placement = keys.next();
            JSONArray array = data.getJSONArray(placement);
            List<AdDataItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(AdDataItem.fromJson(placement, array.getJSONObject(i)));
            }
            sort(items);
            result.put(placement, items);
        }
        return result;
    }

    private static void sort(List<AdDataItem> items) {
        Collections.sort(items, new Comparator<AdDataItem>() {
            @Override
            public int compare(AdDataItem a, AdDataItem b) {
                // Collections.sort is stable, so sources with equal priority keep their JSON
                // order; Integer.compare avoids the overflow of subtracting.
                return Integer.compare(a.priority, b.priority);
            }
        });
    }

    private String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds; the exception path then returns
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as a failed fetch, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            AdLogger.logErrorTagged(TAG, "config fetch failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void loadFromDb() {
        synchronized (lock) {
            // Without a context there is nothing to read; dbLoaded stays false so a later call can
            // try again.
            if (dbLoaded || getContext() == null) {
                return;
            }
            // Set before reading, so a failing read is logged once and not retried on every
            // getDataItems.
            dbLoaded = true;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DbManager.getInstance(getContext()).getDbHelper().getReadableDatabase();
                // Rows come back sorted by priority across all placements, so appending each to
                // its placement's list keeps every list in waterfall order.
                cursor = db.query(TABLE, null, null, null, null, null, "priority");
                while (cursor.moveToNext()) {
                    AdDataItem item = AdDataItem.fromCursor(cursor);
                    List<AdDataItem> items = configs.get(item.placement);
                    if (items == null) {
                        items = new ArrayList<>();
                        configs.put(item.placement, items);
                    }
                    items.add(item);
                }
            } catch (Exception e) {
                AdLogger.logErrorTagged(TAG, "config db read failed: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void saveToDb(Map<String, List<AdDataItem>> parsed) {
        if (getContext() == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance(getContext()).getDbHelper().getWritableDatabase();
            // The delete and the inserts share one transaction, so readers never see a
            // half-written table.
            db.beginTransaction();
            db.delete(TABLE, null, null);
            for (List<AdDataItem> items : parsed.values()) {
                for (AdDataItem item : items) {
                    db.insert(TABLE, null, item.toValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AdLogger.logErrorTagged(TAG, "config db write failed: " + e);
        } finally {
            // If setTransactionSuccessful was not reached, ending the transaction rolls back and
            // the previous rows stay.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
