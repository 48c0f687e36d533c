/*
 * Tests of two WifiSpeedTestActivity methods: checkAndSaveSpeed, which keeps or replaces the
 * stored best mobile speed, and the static formatSpeed. setUp only creates the activity, which is
 * enough to call the instance method. store writes a JSON object with speed and time to WifiPrefs,
 * and stored reads it back.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;

import com.special.base.application.BaseApplication;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The speed figures: the best mobile speed kept for seven days, and the units a speed is shown in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiSpeedRulesTest {

    private WifiSpeedTestActivity activity;

    @Before
    public void setUp() throws Exception {
        WifiTestEnv.setUp();
        // The activity is created but never started or resumed.
        activity = Robolectric.buildActivity(WifiSpeedTestActivity.class).create().get();
    }

    @Test
    public void aBestSpeedCountsForSevenDaysAndOnlyAFasterOneReplacesIt() throws Exception {
        // The record is stored as seven days old, and a few ms older by the time of the check, yet
        // it still counts. 400 000 and an equal 500 000 leave it, while 600 000 replaces it.
        store(500_000, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        activity.checkAndSaveSpeed(400_000);
        assertEquals(500_000, stored().getLong("speed"));
        activity.checkAndSaveSpeed(500_000);
        assertEquals(500_000, stored().getLong("speed"));
        activity.checkAndSaveSpeed(600_000);
        assertEquals(600_000, stored().getLong("speed"));

        // eight days on, any speed replaces it
        store(600_000, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        activity.checkAndSaveSpeed(100_000);
        assertEquals(100_000, stored().getLong("speed"));
    }

    @Test
    public void speedsAreShownIn1024BasedUnitsWithOneDecimal() {
        // Zero has its own form, with a leading space and no space before the unit.
        assertEquals(" 0B/s", WifiSpeedTestActivity.formatSpeed(0));
        assertEquals("512 B/s", WifiSpeedTestActivity.formatSpeed(512));
        // 1536 / 1024 = 1.5, so the value is shown in KB with one decimal.
        assertEquals("1.5 KB/s", WifiSpeedTestActivity.formatSpeed(1536));
        assertEquals("1.5 MB/s", WifiSpeedTestActivity.formatSpeed(1572864));
        // The argument is a long, 2 × 1024³, which exceeds the int range.
        assertEquals("2.0 GB/s", WifiSpeedTestActivity.formatSpeed(2L * 1024 * 1024 * 1024));
    }

    private static void store(long speed, long time) throws Exception {
        WifiPrefs.getInstance().setMobileMaxSpeedTestValue(new JSONObject().put("speed", speed).put("time", time));
    }

    private static JSONObject stored() {
        return WifiPrefs.getInstance().getMobileMaxSpeedTestValue();
    }
}
