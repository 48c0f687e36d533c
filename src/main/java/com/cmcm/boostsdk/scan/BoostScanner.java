/*
 * Entry point that initialises the SDK's shared helpers and runs one FLAG_CACHE scan on a pool
 * thread. The constructor keeps the application context, initialises AppUtils, AppInitializer and
 * BoostPreferences, then seeds cacheHelper from saved state or a live memory snapshot.
 * setListeners passes the marker and app-open observer to ConfigHolder and ProcessKiller and keeps
 * the whitelist wrapper and filter for scans, which fall back to no-op defaults when none were
 * given. startScan builds a ScanRequest carrying a DefaultTimingConfig, hands it to ScanEngine and
 * relays each engine event to the caller's EventCallback.
 */
package com.cmcm.boostsdk.scan;

import android.content.Context;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.utilext.AppInfo;
import com.cmcm.boostsdk.scan.core.memory.AppInitializer;
import com.cmcm.boostsdk.memory.ConfigHolder;
import com.cmcm.boostsdk.memory.MemorySnapshot;
import com.cmcm.boostsdk.memory.MemoryUtils;
import com.cmcm.boostsdk.memory.PackageCache;
import com.cmcm.boostsdk.memory.ProcessKiller;
import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.app.api.EventCallback;
import com.cmcm.boostsdk.app.api.MarkerInterface;
import com.cmcm.boostsdk.app.api.SettingsReader;
import com.cmcm.boostsdk.scan.engine.ScanEngine;
import com.cmcm.boostsdk.scan.engine.ScanRequest;
import com.cmcm.boostsdk.app.state.StateManager;
import com.cmcm.boostsdk.app.timing.AppItemState;
import com.cmcm.boostsdk.app.timing.DefaultTimingConfig;
import com.cmcm.boostsdk.util.AppUtils;
import com.cmcm.boostsdk.util.ExecutorPool;
import com.cmcm.boostsdk.meminfo.MemoryInfo;

import java.util.Map;

public class BoostScanner {
    private Context appContext;
    private int scanType;
    private AppOpenObserver appInfoProvider = null;
    private IWhiteListsWrapper whiteListWrapper = null;
    private SettingsReader scanFilter = null;
    // 缓存标记
    private boolean cacheReady = false;
    private MemoryInfo cacheHelper;
    private int scanLevel = 0;
    private int scanFlags = 0;

    /**
     * With a null context the constructor returns at once: appContext stays null and none of the
     * helpers or the cache are initialised, yet later scans still pass that null appContext to
     * ScanEngine.
     */
    public BoostScanner(Context context, int type) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        scanType = type;

        AppUtils.setContext(appContext);
        AppInitializer.initialize();
        BoostPreferences.getInstance().init(appContext);
        initCache();
    }

    /**
     * marker is not kept on this object, only in ConfigHolder; ProcessKiller receives the provider
     * exactly as given, possibly null, not the no-op default that getAppInfoProvider builds.
     */
    public void setListeners(MarkerInterface marker, AppOpenObserver provider,
                             IWhiteListsWrapper wlWrapper, SettingsReader filter) {
        appInfoProvider = provider;
        whiteListWrapper = wlWrapper;
        scanFilter = filter;

        ConfigHolder.getInstance().setConfig(marker);
        ProcessKiller.getInstance().setConfig(appInfoProvider);
    }

    /**
     * A null callback means nothing is queued; otherwise startScan returns before scanning begins
     * and all results arrive through the callback.
     */
    public void startScan(int timeout, final EventCallback callback) {
        if (callback == null) {
            return;
        }
        ExecutorPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runScan(callback, timeout);
            }
        });
    }

    private void runScan(EventCallback callback, int timeout) {
        if (callback == null) {
            return;
        }
        ScanRequest req = new ScanRequest();
        // The request flag and the extras key are both FLAG_CACHE (1), so the engine can find the
        // timing config under the same flag it scans for.
        req.flags = ScanFlags.FLAG_CACHE;
        req.mode = 3;
        // scan timeout time
        DefaultTimingConfig config = new DefaultTimingConfig();
        config.cancelled = false;
        config.timeout = timeout;
        config.reportType = scanType;
        config.enabledFlag = true;
        req.extras.put(ScanFlags.FLAG_CACHE, config);

        if (req.extras.size() <= 0) {
            return;
        }

        ScanEngine engine = new ScanEngine(appContext, req, getAppInfoProvider(), getWhiteListWrapper(), scanFilter, scanType);
        // Engine events are renamed for the callback: onProgress becomes onChange, onPreFinish
        // becomes onAdd, onFinish becomes onUpdate, and onStart passes through unchanged.
        engine.start(new ScanEngine.ScanListener() {
            @Override
            public void onStart(int flags) {
                callback.onStart(flags);
            }

            @Override
            public void onProgress(int scanFlags, Object data) {
                callback.onChange(scanFlags, data);
            }

            @Override
            public void onPreFinish(int scanFlags, Object data) {
                callback.onAdd(scanFlags, data);
            }

            @Override
            public void onFinish(int scanFlags, Object data) {
                callback.onUpdate(scanFlags, data);
            }

        });
    }

    /**
     * Builds a no-op observer when setListeners gave none (last open time 0, null foreground
     * package and null map) and caches it in the field, so later scans reuse the same instance.
     */
    private AppOpenObserver getAppInfoProvider() {
        if (appInfoProvider == null) {
            appInfoProvider = new AppOpenObserver() {

                @Override
                public long getLastOpenTime(String packageName) {
                    return 0;
                }

                @Override
                public String getForegroundPackage() {
                    return null;
                }

                @Override
                public Map<String, AppInfo> getAllOpenedAppInfo() {
                    return null;
                }
            };
        }
        return appInfoProvider;
    }

    /**
     * The default wrapper returns ignore level 0 for every package, so bit 4 is never set and
     * AppScanInfo marks no package as ignoring the whitelist.
     */
    private IWhiteListsWrapper getWhiteListWrapper() {
        if (whiteListWrapper == null) {
            whiteListWrapper = new IWhiteListsWrapper() {
                @Override
                public int getTaskWhiteListIgnoreLevel(String packageName) {
                    return 0;
                }

                @Override
                public void loadAllTaskWhiteList() {
                }

                @Override
                public void setAsyncTaskWhiteListDb(boolean forceAsyn) {
                }
            };
        }
        return whiteListWrapper;
    }

    /**
     * Saved FLAG_CACHE state wins: if StateManager holds one, it is cast to AppItemState,
     * cacheHelper is built from its lastUpdate and the cache counts as ready. Otherwise a live
     * snapshot supplies the available memory, the cache is ready only when the snapshot state
     * equals 2, and PackageCache is cleared when it is not ready.
     */
    private void initCache() {
        boolean ready = false;
        AppItemState info = (AppItemState) StateManager.getInstance().getState(ScanFlags.FLAG_CACHE);
        if (null != info) {
            cacheHelper = MemoryInfo.create(info.lastUpdate);
            cacheReady = true;
        } else {
            MemorySnapshot snapshot = MemoryUtils.getMemoryInfo();
            cacheHelper = MemoryInfo.create(snapshot.getAvailable());
            ready = (2 == snapshot.getState());
            cacheReady = ready;
            if (!ready) {
                PackageCache.getInstance().clear();
            }
        }
    }
}
