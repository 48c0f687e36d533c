/*
 * Returns the exception entries kept in StatsStore, but only while the stored scan time is less
 * than 900000 ms old; otherwise getEntries yields null. The inner LocalStore does all StatsStore
 * reads, and getInstance hands out one lazily created cache that owns a single LocalStore.
 */
package com.special.wifi.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.device.StatsStore;

import java.util.ArrayList;
import java.util.List;

public class ScanExceptionCache {
    private static ScanExceptionCache instance;
    private LocalStore store = new LocalStore();
    private Context context = null;
    private List<ExceptionEntry> entries = new ArrayList();

    public static class ExceptionEntry {
        public String text;
    }

    class LocalStore {
        LocalStore() {
        }

        public long getScanTime() {
            return StatsStore.getInstance().getLong("mem_exception_scantime", 0L);
        }

        public List<ExceptionEntry> loadEntries() {
            String prevString = StatsStore.getInstance().getString("mem_exception_prev", "");
            // A missing or empty stored string yields null, not an empty list, so getEntries can
            // return null even inside the time window.
            if (TextUtils.isEmpty(prevString)) {
                return null;
            }
            return parseEntries(prevString);
        }

        private List<ExceptionEntry> parseEntries(String prevString) {
            return new ArrayList();
        }
    }

    private ScanExceptionCache() {
        this.context = BaseApplication.getAppContext();
    }

    public static ScanExceptionCache getInstance() {
        if (instance == null) {
            instance = new ScanExceptionCache();
        }
        return instance;
    }

    public List<ExceptionEntry> getEntries() {
        List<ExceptionEntry> list = null;
        // Stored entries are only used within 15 minutes of the last scan
        if (System.currentTimeMillis() - this.store.getScanTime() < 900000) {
            list = this.store.loadEntries();
        }
        return list;
    }
}
