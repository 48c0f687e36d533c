/*
 * Each test opens WifiProcessManagerActivity the way callers do, through the IBoostProvider that
 * ARouter returns for /boost/ProcessManagerActivity, and with boostProcesses. ScreenTestEnv then
 * steps the paused frame clock until the screen opens the result page, and the tests check the
 * result data and the time stored in photo_boost_last_optimize_time. The tests cover a fresh
 * boost, the 10-minute repeat window, and leaving and coming back while the count is running.
 */
package com.ex.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.common.prefs.AppPrefs;
import com.special.clean.CleanTestEnv;
import com.special.connector.boost.IBoostProvider;
import com.special.connector.result.bean.ResultPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiProcessManagerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // CleanTestEnv prepares the application, and frames are paused so that animations only
        // advance when ScreenTestEnv moves the clock.
        app = CleanTestEnv.setUp();
        ScreenTestEnv.pauseFrames();
    }

    @Test
    public void boostFromItsProviderCountsDownAndEndsOnTheResultPage() {
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        // The wall-clock time is taken before the boost, so the stored boost time read through
        // getUsedMemory must be at least this value.
        long before = System.currentTimeMillis();
        // The 3 passed here comes back as getFrom on the result page.
        provider.boostProcesses(app, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiProcessManagerActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs create, start and resume before the frames are played.
        ResultPageData data = ScreenTestEnv.playUntilResultPage(
                Robolectric.buildActivity(WifiProcessManagerActivity.class, intent).setup().get());

        assertEquals(app.getString(com.ex.boost.R.string.boost_tag_pm_task_title), data.getTitleName());
        assertEquals(app.getString(com.ex.boost.R.string.result_effect_process_complete_top_title), data.getTextPrimary());
        assertEquals(3, data.getFrom());
        // the home card reads the boost time through the provider
        assertTrue(provider.getUsedMemory() >= before);
    }

    /**
     * A boost within 10 minutes of the last one shows the result at once (no countdown, so the
     * stored time stays); past 10 minutes the boost runs again and stores its time.
     */
    @Test
    public void withinTenMinutesOfTheLastBoostItShowsTheResultAtOnce() {
        // 9 minutes before elapsedRealtime falls inside the 10-minute window, so the stored value
        // must come back unchanged.
        long recent = SystemClock.elapsedRealtime() - 9 * 60 * 1000L;
        AppPrefs.getInstance().putLong("photo_boost_last_optimize_time", recent);
        ScreenTestEnv.playUntilResultPage(open());
        assertEquals(recent, AppPrefs.getInstance().getLong("photo_boost_last_optimize_time", 0L));

        // 11 minutes back is outside the window, so the boost runs and overwrites the stored time.
        long old = SystemClock.elapsedRealtime() - 11 * 60 * 1000L;
        AppPrefs.getInstance().putLong("photo_boost_last_optimize_time", old);
        ScreenTestEnv.playUntilResultPage(open());
        assertNotEquals(old, AppPrefs.getInstance().getLong("photo_boost_last_optimize_time", 0L));
    }

    /** The user leaves while the memory count runs (home key) and comes back to the screen. */
    @Test
    public void leavingDuringTheCountAndComingBackStillEndsOnTheResultPage() {
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        provider.boostProcesses(app, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WifiProcessManagerActivity> screen =
                Robolectric.buildActivity(WifiProcessManagerActivity.class, intent).setup();
        // the count starts a second after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // pause then stop and later restart then resume follow the lifecycle the home key and
        // return produce.
        screen.pause().stop();
        screen.restart().resume();

        ResultPageData data = ScreenTestEnv.playUntilResultPage(screen.get());

        assertEquals(app.getString(com.ex.boost.R.string.result_effect_process_complete_top_title), data.getTextPrimary());
    }

    /**
     * Each call takes the activity intent that boostProcesses starts and builds a new, resumed
     * screen from it.
     */
    private WifiProcessManagerActivity open() {
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        provider.boostProcesses(app, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WifiProcessManagerActivity.class, intent).setup().get();
    }
}
