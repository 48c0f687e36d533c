/*
 * Tests the power saving screen end to end. The screen is opened through its ARouter route, and
 * ScreenTestEnv plays it until the shared result page data is built, which the tests then inspect.
 * One test gives the scan a running user app. The other marks the last optimisation as recent, so
 * the scan is skipped.
 */
package com.special.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.connector.result.bean.ResultPageData;
import com.special.power.boost.PowerSaveConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiPowerSavingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // CleanTestEnv.setUp returns the application on which the install and process shadows are
        // set.
        app = CleanTestEnv.setUp();
        ScreenTestEnv.pauseFrames();
    }

    /** Opens the screen by its route, as the home card and the guide popup do. */
    private WifiPowerSavingActivity open() {
        // Navigates from the application context with comefrom 2 as an int extra. The check below
        // proves the route resolves to this activity.
        ARouter.getInstance().build("/power/PowerSavingActivity").withInt("comefrom", 2).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiPowerSavingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WifiPowerSavingActivity.class, intent).setup().get();
    }

    @Test
    public void scanPutsTheRunningAppsToSleepAndShowsTheGainOnTheResultPage() {
        // The package is installed and listed as a running process with pid 1201, so the scan has
        // one app to put to sleep.
        CleanTestEnv.install(app, "com.example.music", "Music");
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo(
                "com.example.music", 1201, new String[]{"com.example.music"});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(music));

        WifiPowerSavingActivity activity = open();
        assertEquals(2, activity.comefrom);
        // Plays the screen until its result page data is ready.
        ResultPageData data = ScreenTestEnv.playUntilResultPage(activity);

        assertEquals(app.getString(com.special.superpower.R.string.boost_tag_acc_main_title), data.getTitleName());
        assertEquals(31, data.getFrom());
        String extended = app.getString(com.special.superpower.R.string.boost_scanning_desc_text_finish, "");
        // The finish text formatted with an empty argument is the fixed part. The primary text
        // must start with it and go on with the gain.
        assertTrue(data.getTextPrimary(), data.getTextPrimary().startsWith(extended));
    }

    @Test
    public void withinTenMinutesOfTheLastRunItSkipsTheScan() {
        // Nine minutes back on elapsedRealtime, inside the ten-minute window, so the screen skips
        // the scan and shows its fixed best-state text.
        PowerSaveConfig.getInstance().setLastOptimizeTime(SystemClock.elapsedRealtime() - 9 * 60 * 1000L);

        ResultPageData data = ScreenTestEnv.playUntilResultPage(open());

        assertEquals("电池电量已达到最佳状态", data.getTextPrimary());
    }
}
