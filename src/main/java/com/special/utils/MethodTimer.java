/*
 * Keeps two maps of name-to-duration values in a lazily created singleton. Either map can be
 * rendered as an HTML fragment sorted by descending duration. The entry list is built and sorted
 * while a ReentrantLock is held. The report skips keys that contain the invoke-start marker.
 */
package com.special.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MethodTimer {

    private HashMap<String, Long> durations = new HashMap<>();
    private HashMap<String, Long> otherDurations = new HashMap<>();

    private ReentrantLock lock = new ReentrantLock();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final MethodTimer INSTANCE = new MethodTimer();
    }

    public static MethodTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public StringBuffer dumpDurations() {
        List<Map.Entry<String, Long>> sortedMethodTime = sortedEntries(durations);
        return buildReport(sortedMethodTime);
    }

    public StringBuffer dumpOtherDurations() {
        List<Map.Entry<String, Long>> sortedMethodTime = sortedEntries(otherDurations);
        return buildReport(sortedMethodTime);

    }

    private List<Map.Entry<String, Long>> sortedEntries(HashMap<String, Long> durations) {
        List<Map.Entry<String, Long>> list = null;
        lock.lock();
        try {
            // The list is built from the map's entries and sorted under the lock. buildReport then
            // iterates this list without the lock.
            list = new ArrayList(durations.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {

                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    // Sorts by value in descending order. The long difference is cast to int, so
                    // values 30 and 10 give -20 and 30 sorts first.
                    return (int) (o2.getValue() - o1.getValue()); //按耗时降序排序
                }
            });
        } finally {
            lock.unlock();
        }
        return list;
    }

    private StringBuffer buildReport(List<Map.Entry<String, Long>> list) {
        StringBuffer ret = new StringBuffer();

        for (Map.Entry<String, Long> entry : list) {
            // Keys containing this marker are left out of the report.
            if (entry.getKey().contains("&____invoke_start")) {
                continue;
            }
            // Each entry becomes name:value, with the value wrapped in red font markup and
            // followed by a paragraph tag, for HTML rendering.
            ret.append(entry.getKey() + ":" + "<font color=#ff0000>" + entry.getValue() + "</font>" + "<p/>");
        }

        return ret;
    }
}
