/*
 * Builds one stats record for the "cm_cn_shadow_splash_show_3rd_ad" table and sends it. The
 * constructor fills every field with defaults and marks the record immediate. The static report
 * method creates a fresh record, overwrites each field through chained private setters that each
 * return this, and calls the inherited report. mapPlatformToReportType converts a platform number
 * into the byte stored in the platform field.
 */
package com.special.splash.stats;

import com.drarivik.cloudconfig.util.NetworkUtil2;
import com.special.base.application.BaseApplication;
import com.special.kinfoc.InfocRecord;

public class SplashStatsReport extends InfocRecord {

    public SplashStatsReport() {
        super("cm_cn_shadow_splash_show_3rd_ad");
        // Defaults are written before setImmediate, so every field already has a value when the
        // record is marked.
        setupDefaults();
        setImmediate();
    }

    /**
     * Zeros for the event fields, ad_type 1, and the current network type and time in seconds.
     */
    @Override
    public void setupDefaults() {
        setAction((byte) 0);
        setReason((byte) 0);
        setPlatform((byte) 0);

        setTimerGap(0L);
        setReturnTime(0L);
        setErrorCode(0);
        setNetwork();
        setUptime();
        setSplashType(0);
        setAdType(1);
    }

    private SplashStatsReport setAction(byte action) {
        putByte("action", action);
        return this;
    }

    private SplashStatsReport setReason(byte reason) {
        putByte("reason", reason);
        return this;
    }

    private SplashStatsReport setPlatform(byte platform) {
        putByte("platform", platform);
        return this;
    }

    private SplashStatsReport setNetwork() {
        // The network type from NetworkUtil2 is narrowed to a byte before storing.
        byte net = (byte) NetworkUtil2.getNetworkType(BaseApplication.getAppContext());
        putByte("network", net);
        return this;
    }

    private SplashStatsReport setTimerGap(long gap) {
        putLong("timer_gap", gap);
        return this;
    }

    private SplashStatsReport setReturnTime(long ms) {
        putLong("return_time", ms);
        return this;
    }

    private SplashStatsReport setErrorCode(int code) {
        putInt("error_code", code);
        return this;
    }

    private SplashStatsReport setSplashType(int type) {
        putInt("splash_type", type);
        return this;
    }

    private SplashStatsReport setAdType(int type) {
        putInt("ad_type", type);
        return this;
    }

    private SplashStatsReport setUptime() {
        // Whole seconds since the epoch, e.g. 1,700,000,000,123 ms gives 1,700,000,000, which fits
        // in an int.
        int uptime = (int) (System.currentTimeMillis() / 1000L);
        putInt("uptime2", uptime);
        return this;
    }

    public static void report(byte action, byte reason, byte platform,
                                         long timerGap, long returnTime,
                                         int errorCode, int splashType, int adType) {
        // setNetwork and setUptime run again here, so the sent record has readings from this call
        // rather than only the constructor's.
        new SplashStatsReport()
                .setAction(action)
                .setReason(reason)
                .setPlatform(platform)
                .setNetwork()
                .setTimerGap(timerGap)
                .setReturnTime(returnTime)
                .setErrorCode(errorCode)
                .setSplashType(splashType)
                .setAdType(adType)
                .setUptime()
                .report();
    }

    // Maps platform 1/2/3 to report values 2/3/4; anything else to 0.
    public static byte mapPlatformToReportType(int platformOrdinal) {
        // Values outside 1 to 3, such as 4 or 0, keep this 0.
        byte type = 0;
        switch (platformOrdinal) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            default:
                break;
        }
        return type;
    }
}
