/*
 * Holds one-shot DownloadFilters keyed by download URL. register adds a filter under its key,
 * skipping one already present by reference. dispatch looks up the list for the state's URL, calls
 * accept on each filter in order and removes those returning true. One lock covers both, so
 * registration and dispatch never interleave.
 */
package com.cmcm.download.framework;

import android.text.TextUtils;

import com.cmcm.download.model.DownloadState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {
    private final Object lock = new Object();
    private Map<String, List<DownloadFilter>> filtersByKey = new HashMap<>();

    /**
     * A null or empty key is stored, but dispatch returns before lookup for an empty URL, so such
     * filters never run.
     */
    public void register(String key, DownloadFilter filter) {
        synchronized (lock) {
            List<DownloadFilter> filterList = filtersByKey.get(key);
            if (filterList == null) {
                filterList = new ArrayList<>();
                filtersByKey.put(key, filterList);
            }
            if (!containsFilter(filterList, filter)) {
                filterList.add(filter);
            }
        }
    }

    /**
     * Compares by identity, not equals, so two equal but distinct filter objects are both kept.
     */
    private static boolean containsFilter(List<DownloadFilter> filterList, DownloadFilter filter) {
        if (filterList == null) {
            return false;
        }
        for (DownloadFilter f : filterList) {
            if (f == filter) {
                return true;
            }
        }
        return false;
    }

    public void dispatch(DownloadState state) {
        if (state == null) {
            return;
        }
        String key = state.getUrl();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // accept runs while the lock is held, so a slow filter delays register calls from other
        // threads.
        synchronized (lock) {
            List<DownloadFilter> filterList = filtersByKey.get(key);
            if (filterList == null || filterList.size() == 0) {
                return;
            }
            Iterator<DownloadFilter> it = filterList.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    DownloadFilter filter = it.next();
                    if (filterList != null && filter.accept(state)) {
                        it.remove();
                    }
                }
            }
        }
    }
}
