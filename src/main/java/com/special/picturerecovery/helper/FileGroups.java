/*
 * Splits saved scan records into buckets by how long ago each file was last modified, for display
 * one group at a time. getCurrentGroup first calls refreshGroups, which rebuilds the buckets when
 * they are empty or older than a minute, then picks a group by the index stored in cache. The
 * groups and their timestamp are static, and both methods that touch them are static synchronized.
 */
package com.special.picturerecovery.helper;

import android.util.Pair;

import com.special.picturerecovery.helper.ScanStore.RecordEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileGroups {

    /**
     * Keys 4007 to 4010 hold files near the 4, 3, 2 and 1 year marks, and 4011 to 4014 hold files
     * past them. LinkedHashMap keeps that insertion order for the fallback in getCurrentGroup.
     */
    private static final LinkedHashMap<Integer, List<RecordEntry>> groups = new LinkedHashMap<>();
    private static final Map<String, Object> cache = new HashMap<>();
    private static long lastUpdateTime = 0L;

    public synchronized static Pair<Integer, List<RecordEntry>> getCurrentGroup() {
        refreshGroups();
        if (groups.isEmpty()) return null;
        int index = 0;
        String indexStr = (String) cache.get("index");
        if (indexStr != null) {
            try {
                // If no index string is stored or it fails to parse, index stays 0, which matches
                // none of the keys 4007 to 4014.
                index = Integer.valueOf(indexStr);
            } catch (Exception ex) {
            }
        }
        List<RecordEntry> list = groups.get(index);
        if (list != null) {
            return new Pair<>(index, list);
        } else {
            // Falls back to the first group in insertion order, the nearest-four-years bucket when
            // it is present.
            Iterator<Map.Entry<Integer, List<RecordEntry>>> iterator = groups.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<Integer, List<RecordEntry>> entry = iterator.next();
                return new Pair<>(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    private synchronized static void refreshGroups() {
        // Reuses groups built under a minute ago; an empty result is always rebuilt.
        if (isFresh(lastUpdateTime) && !groups.isEmpty()) return;

        groups.clear();

        // getItemMap reloads the records from the database and returns a copy, so this loop works
        // on a snapshot.
        Map<String, RecordEntry> items = FileCache.getInstance().getItemMap();

        if (items == null || items.isEmpty()) return;

        List<RecordEntry> oldest4Year = new ArrayList<>();
        List<RecordEntry> oldest3Year = new ArrayList<>();
        List<RecordEntry> oldest2Year = new ArrayList<>();
        List<RecordEntry> oldest1Year = new ArrayList<>();

        List<RecordEntry> over4Year = new ArrayList<>();
        List<RecordEntry> over3Year = new ArrayList<>();
        List<RecordEntry> over2Year = new ArrayList<>();
        List<RecordEntry> over1Year = new ArrayList<>();

        for (RecordEntry item : items.values()) {
            File file = new File(item.path);
            // Records whose file has been deleted since they were saved are skipped.
            if (!file.exists()) continue;
            long age = System.currentTimeMillis() - file.lastModified();
            // Each chain puts an item in at most one bucket, the highest mark it meets, so an item
            // can land in one near bucket and one past bucket. For example, 1094 days old is near
            // three years (1087 to 1097) and past three years (over 1092 but not over 1456).
            if (FileAgeRanges.isAboutFourYears(age)) {
                oldest4Year.add(item);
            } else if (FileAgeRanges.isAboutThreeYears(age)) {
                oldest3Year.add(item);
            } else if (FileAgeRanges.isAboutTwoYears(age)) {
                oldest2Year.add(item);
            } else if (FileAgeRanges.isAboutOneYear(age)) {
                oldest1Year.add(item);
            }

            if (FileAgeRanges.isOverFourYears(age)) {
                over4Year.add(item);
            } else if (FileAgeRanges.isOverThreeYears(age)) {
                over3Year.add(item);
            } else if (FileAgeRanges.isOverTwoYears(age)) {
                over2Year.add(item);
            } else if (FileAgeRanges.isOverOneYear(age)) {
                over1Year.add(item);
            }
        }

        synchronized (groups) {
            groups.clear();
            if (!oldest4Year.isEmpty()) groups.put(4007, oldest4Year);
            if (!oldest3Year.isEmpty()) groups.put(4008, oldest3Year);
            if (!oldest2Year.isEmpty()) groups.put(4009, oldest2Year);
            if (!oldest1Year.isEmpty()) groups.put(4010, oldest1Year);

            if (!over4Year.isEmpty()) groups.put(4011, over4Year);
            if (!over3Year.isEmpty()) groups.put(4012, over3Year);
            if (!over2Year.isEmpty()) groups.put(4013, over2Year);
            if (!over1Year.isEmpty()) groups.put(4014, over1Year);
        }

        // lastUpdateTime stays as it was when no file falls in any bucket, so the next call
        // queries the database again.
        if (groups.isEmpty()) return;

        lastUpdateTime = System.currentTimeMillis();
        for (List<RecordEntry> group : groups.values()) {
            Collections.sort(group, new Comparator<RecordEntry>() {
                @Override
                public int compare(RecordEntry o1, RecordEntry o2) {
                    // Sorts each bucket by ascending order value.
                    return o1.order - o2.order;
                }
            });
        }
    }

    /**
     * check if the cached groups are still fresh
     *
     * @return true, if the groups were built within the freshness period, otherwise false
     */
    private static boolean isFresh(long lastUpdateTime) {
        // A zero timestamp means the groups were never built; with one freshness minute the limit
        // is 60,000 ms.
        return lastUpdateTime != 0L && System.currentTimeMillis() - lastUpdateTime < 1L * getFreshnessMinutes() * 60 * 1000;
    }

    private static long getFreshnessMinutes() {
        return 1;
    }

}
