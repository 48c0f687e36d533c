package com.alterel.boost.powerengine.process.clond;

import com.alterel.boost.powerengine.deps.IProcessHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Which packages use the audio or the GPS now, read from the battery statistics the runtime API
 * service gives (one "audio <package>" or "gps <package>" line each), fetched on a thread of
 * its own.
 */
public class BatteryStatsHelper {
    private final Set<String> audio = new HashSet<String>();
    private final Set<String> gps = new HashSet<String>();
    private final CountDownLatch loaded = new CountDownLatch(1);

    public BatteryStatsHelper(final IProcessHelper helper) {
        new Thread("power_battery_stats") {
            @Override
            public void run() {
                try {
                    byte[] data = helper == null ? null : helper.getBatterystatsData(true);
                    if (data != null) {
                        parse(new String(data, StandardCharsets.UTF_8));
                    }
                } finally {
                    loaded.countDown();
                }
            }
        }.start();
    }

    private synchronized void parse(String text) {
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length != 2) {
                continue;
            }
            if ("audio".equals(parts[0])) {
                audio.add(parts[1]);
            } else if ("gps".equals(parts[0])) {
                gps.add(parts[1]);
            }
        }
    }

    /**
     * Waits at most the given time for the statistics.
     */
    public void waitComplete(long mills) {
        try {
            loaded.await(mills, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized boolean isCurrentUseAudio(String pkgName) {
        return pkgName != null && audio.contains(pkgName);
    }

    public synchronized boolean isCurrentUseGps(String pkgName) {
        return pkgName != null && gps.contains(pkgName);
    }
}
