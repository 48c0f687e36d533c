/*
 * Measures per-app network traffic around a boost. captureSnapshot stores each installed app's
 * combined received and sent byte count in WifiPrefs as a JSON baseline. filterFastApps keeps the
 * apps whose traffic in a given snapshot reaches a threshold, and computeBoostScore turns current
 * counters into a percentage against the stored baseline through computeSpeedRatio. The other
 * methods read thresholds and intervals from CloudConfig under "wifi", falling back to the
 * constants. The stored baseline is the only state shared between calls, and computeSpeedRatio
 * yields 0 while none is stored.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.base.application.BaseApplication;
import com.special.utils.NetworkUtils;
import com.special.wifi.antivirus.compat.PackageInfoCache;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.config.WifiPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiBoostUtils {

    private static final long DEFAULT_COOLDOWN_WIFI = 120;
    private static final long DEFAULT_COOLDOWN_2G = 240;
    private static final String CONFIG_KEY_720_COOLDOWN_WIFI = "boost_cooldown_wifi";
    private static final String CONFIG_KEY_720_COOLDOWN_2G = "boost_cooldown_mobile";
    /**
     * Five minutes in milliseconds, 300000; getAppCountExpiredMs turns it into whole minutes for
     * the config default.
     */
    private static final long DEFAULT_APP_COUNT_EXPIRED = 5 * 60 * 1000;
    private static final String CONFIG_KEY_APP_COUNT_EXPIRED = "boost_app_count_expired";
    private static final String CONFIG_KEY_APP_COUNT_THRESHOLD = "boost_app_count_threshold";
    private static final int DEFAULT_APP_COUNT_THRESHOLD = 8;
    /**
     * computeBoostScore lifts any positive score below 5 up to 5 and caps scores at 30, while a
     * score of 0 stays 0.
     */
    private static final int MIN_BOOST_SCORE = 5;
    private static final int MAX_BOOST_SCORE = 30;

    // 获取有效的App，根据各App流量过滤App
    public static ArrayList<ProcessRecord> filterFastApps(ArrayList<ProcessRecord> runningApps, TrafficSnapshot trafficRecord) {

        ArrayList<ProcessRecord> ret = new ArrayList<>();

        // With no snapshot no app can be judged, so an empty list is returned rather than null.
        if (trafficRecord == null)
            return ret;

        // 流量不小于临界值的应用认为是网速较快的应用
        for (ProcessRecord app : runningApps) {
            long appTraffic = trafficRecord.getAppTraffic(app.getPackageName());
            // The threshold is inclusive: a value of 60 is kept and 59 is dropped.
            if (appTraffic >= 60) {
                ret.add(app);
            }
        }

        return ret;
    }

    public static void awaitCooldown() {
        awaitLatch(true);
    }

    public static void awaitCooldownNow() {
        awaitLatch(false);
    }

    /**
     * The capture counts the latch down once the snapshot is stored; the wait keeps the service,
     * whose process ends with it, alive until then (three minutes at most).
     */
    private static void awaitLatch(boolean isCheckValue) {
        // A count of one means the single countDown in captureSnapshot releases the wait; the wait
        // gives up after three minutes, and an interrupt also ends it.
        CountDownLatch latch = new CountDownLatch(1);
        captureSnapshot(latch);
        try {
            latch.await(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }
    }

    // 记录各 App 当前的流量，作为之后统计的起点 (first snapshot)
    private static void captureSnapshot(CountDownLatch latch) {
        try {
            TrafficSnapshot snapshot = new TrafficSnapshot();
            for (ApplicationInfo ai : BaseApplication.getAppContext().getPackageManager().getInstalledApplications(0)) {
                // Rx and Tx are summed per uid, so apps that share a uid each get the same total.
                snapshot.put(ai.packageName, TrafficStats.getUidRxBytes(ai.uid) + TrafficStats.getUidTxBytes(ai.uid));
            }
            WifiPrefs.getInstance().setFirstSnapshot(snapshot.toJson());
        } finally {
            // Counting down in finally releases the waiter even if listing the apps or writing
            // prefs throws.
            latch.countDown();
        }
    }

    /**
     * Picks the wifi cooldown key (default 120) when the network type is 1 and the mobile key
     * (default 240) otherwise; the method returns true in every case.
     */
    public static boolean loadCooldownConfig() {
        // 根据网络类型读取冷却时间配置
        if (NetworkUtils.getNetworkType(BaseApplication.getAppContext()) == 1) {
            CloudConfig.getLongValue(9, "wifi", CONFIG_KEY_720_COOLDOWN_WIFI, DEFAULT_COOLDOWN_WIFI);
        } else {
            CloudConfig.getLongValue(9, "wifi", CONFIG_KEY_720_COOLDOWN_2G, DEFAULT_COOLDOWN_2G);
        }
        return true;
    }

    public static int computeBoostScore(List<ProcessRecord> result) {
        int score = 0;
        TrafficSnapshot beforeBoost = new TrafficSnapshot();
        TrafficSnapshot afterBoost = new TrafficSnapshot();

        // A null or empty list scores 0 without reading any counters.
        if (result != null && result.size() != 0) {
            for (ProcessRecord pr : result) {
                try {
                    ApplicationInfo ai = PackageInfoCache.getInstance().getApplicationInfo2(pr.getPackageName(), 0);
                    // Apps the cache cannot resolve, or that throw NameNotFoundException, are
                    // skipped and add to neither snapshot.
                    if (ai == null) {
                        continue;
                    }

                    long traffic = TrafficStats.getUidRxBytes(ai.uid) + TrafficStats.getUidTxBytes(ai.uid);
                    // Both snapshots get the same current counter, but only eligible apps enter
                    // beforeBoost, so the ratio measures the eligible apps' share of all listed
                    // traffic.
                    if (pr.isEligible()) {
                        beforeBoost.put(pr.getPackageName(), traffic);
                    }
                    afterBoost.put(pr.getPackageName(), traffic);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            score = computeSpeedRatio(beforeBoost, afterBoost);
            // Example: a ratio of 3 becomes 5, 25 stays 25, and 80 becomes 30.
            score = score < MIN_BOOST_SCORE && score > 0 ? MIN_BOOST_SCORE : score;
            score = score > MAX_BOOST_SCORE ? MAX_BOOST_SCORE : score;
        }

        return score;
    }

    public static int computeSpeedRatio(TrafficSnapshot mTrafficRecordBeforeScan, TrafficSnapshot curTrafficRecord) {

        // the baseline is the stored first traffic snapshot
        String firstSnapshot = WifiPrefs.getInstance().getFirstSnapshot();
        TrafficSnapshot downloadInfo;
        if (!TextUtils.isEmpty(firstSnapshot)) {
            downloadInfo = TrafficSnapshot.fromJson(firstSnapshot);
        } else {
            downloadInfo = null;
        }

        if (downloadInfo == null)
            return 0;

        long c_uploadTrafficF = mTrafficRecordBeforeScan.bytesSince(downloadInfo);
        long n_uploadTrafficF = curTrafficRecord.bytesSince(downloadInfo);
        // Example: if bytesSince gives 300 for the first record and 1200 for the second, the
        // result is 300*100/1200 = 25; a zero denominator returns 0 instead of dividing.
        return n_uploadTrafficF != 0 ? (int) (c_uploadTrafficF * 100 / n_uploadTrafficF) : 0;
    }

    public static int getAppCountThreshold() {
        return CloudConfig.getIntValue(9, "wifi", WifiBoostUtils.CONFIG_KEY_APP_COUNT_THRESHOLD, WifiBoostUtils.DEFAULT_APP_COUNT_THRESHOLD);
    }

    public static long getAppCountExpiredMs() {
        // The config value is in minutes: the default is 300000/60000 = 5, and a value of 5
        // returns 300000 ms.
        return CloudConfig.getIntValue(9, "wifi", WifiBoostUtils.CONFIG_KEY_APP_COUNT_EXPIRED, (int) WifiBoostUtils.DEFAULT_APP_COUNT_EXPIRED / 60000) * 60000;
    }
}
