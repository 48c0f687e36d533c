package com.ex.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.connector.boost.IBoostProvider;
import com.special.connector.result.bean.ResultPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiProcessManagerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        ScreenTestEnv.pauseFrames();
    }

    @Test
    public void boostFromItsProviderCountsDownAndEndsOnTheResultPage() {
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        long before = System.currentTimeMillis();
        provider.boostProcesses(app, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiProcessManagerActivity.class.getName(), intent.getComponent().getClassName());

        ResultPageData data = ScreenTestEnv.playUntilResultPage(
                Robolectric.buildActivity(WifiProcessManagerActivity.class, intent).setup().get());

        assertEquals(app.getString(com.ex.boost.R.string.boost_tag_pm_task_title), data.getTitleName());
        assertEquals(app.getString(com.ex.boost.R.string.result_effect_process_complete_top_title), data.getTextPrimary());
        assertEquals(3, data.getFrom());
        // the home card reads the boost time through the provider
        assertTrue(provider.getUsedMemory() >= before);
    }
}
