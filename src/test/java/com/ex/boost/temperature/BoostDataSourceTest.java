package com.ex.boost.temperature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.common.prefs.AppPrefs;
import com.special.connector.boost.BoostDataSource;
import com.special.connector.boost.IBoostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The temperatures the boost provider's data source gives the home header, the cooler card and
 * the CPU cooler: the battery's, or a "hot" one above the cloud limit (40) whose excess is kept as
 * the modifier the cooler later takes off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BoostDataSourceTest {

    private Application app;
    private BoostDataSource source;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        source = provider.getDataSource();
    }

    private void battery(int celsius) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, celsius * 10));
        // the last reading is kept for 30 minutes; start each step after it
        AppPrefs.getInstance().saveCpuTemperature(0, 0);
    }

    @Test
    public void aCoolPhoneIsShownHotUntilAHotReadingAndTheExcessIsTheModifier() {
        battery(30);
        float[] first = source.getTemperatures(true);
        int shown = (int) first[1];
        assertTrue(shown >= 41 && shown <= 48);
        assertEquals(shown - 30, AppPrefs.getInstance().getInt("key_tempture_modify", 0));
        // the other names give the same reading from the cache
        assertArrayEquals(first, source.getSensorValues(true), 0f);

        battery(45);
        assertArrayEquals(new float[]{45, 45}, source.getTemperatures(true), 0f);
        assertEquals(0, AppPrefs.getInstance().getInt("key_tempture_modify", 0));

        // within 24 hours of a hot reading a cool one is shown as it is
        battery(33);
        assertArrayEquals(new float[]{33, 33}, source.getTemperatures(true), 0f);
    }

    @Test
    public void withinFiveMinutesOfCoolingTheCooledTemperatureIsShown() {
        battery(45);
        AppPrefs.getInstance().setCpuNormalLastAllCleanedTime(System.currentTimeMillis() - 60 * 1000L);
        AppPrefs.getInstance().setCpuNormalLastCleanTemp(42);

        assertArrayEquals(new float[]{45, 42}, source.getTemperatures(true), 0f);
    }
}
