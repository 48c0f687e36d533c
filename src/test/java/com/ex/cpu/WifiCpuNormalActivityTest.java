/*
 * Each test opens WifiCpuNormalActivity through the ICpuPovider at /cpu/CpuNormalActivity, using
 * boostCpu, and plays paused frames until the result page opens. The first test checks the
 * temperature drop against the key_tempture_modify value, and the second checks the message shown
 * after a recent cooling.
 */
package com.ex.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.common.prefs.AppPrefs;
import com.special.connector.cpu.ICpuPovider;
import com.special.connector.result.bean.ResultPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiCpuNormalActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        ScreenTestEnv.pauseFrames();
    }

    /**
     * This also confirms that boostCpu started this activity before the test builds it from that
     * intent.
     */
    private WifiCpuNormalActivity openFromProvider() {
        ICpuPovider provider = (ICpuPovider) ARouter.getInstance().build("/cpu/CpuNormalActivity").navigation();
        provider.boostCpu(app, 2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiCpuNormalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WifiCpuNormalActivity.class, intent).setup().get();
    }

    @Test
    public void coolerScansThenShowsTheDropOnTheResultPage() {
        // With no recent cooling recorded, the screen runs its scan before it opens the result
        // page.
        ResultPageData data = ScreenTestEnv.playUntilResultPage(openFromProvider());

        assertEquals(app.getString(com.ex.cpu.R.string.boost_tag_cpu_cooldown_title_new), data.getTitleName());
        // Show type 2 is the drop result; the recent-cooling case below gives 1.
        assertEquals(2, data.getShowType());
        // a random 1 to 4 degrees plus the modifier the temperature reading stored (the shown
        // "hot" temperature above the real one)
        int drop = Integer.parseInt(data.getTextPrimary()) - AppPrefs.getInstance().getInt("key_tempture_modify", 0);
        // For example, a primary text of 7 with a stored modifier of 5 gives a drop of 2, which is
        // inside the 1 to 4 range.
        assertTrue("drop " + drop, drop >= 1 && drop <= 4);
        // getFrom is 15 here even though boostCpu was passed 2.
        assertEquals(15, data.getFrom());
    }

    @Test
    public void withinFiveMinutesOfTheLastCoolingItSaysSoInstead() {
        // 4 minutes ago is inside the 5-minute window, so the screen shows the last-cleaned
        // summary instead of a new drop.
        AppPrefs.getInstance().setCpuNormalLastAllCleanedTime(System.currentTimeMillis() - 4 * 60 * 1000L);

        ResultPageData data = ScreenTestEnv.playUntilResultPage(openFromProvider());

        assertEquals(1, data.getShowType());
        assertEquals(app.getString(com.ex.cpu.R.string.boost_tag_cpu_normal_result_last_cleaned_summary), data.getTextPrimary());
    }
}
