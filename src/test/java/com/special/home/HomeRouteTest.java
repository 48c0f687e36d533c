/*
 * Checks both entry points against the home environment that HomeTestEnv.setUp prepares. The route
 * must resolve to WifiHomeActivity and pass tab_type through, and the provider must start home
 * from the activity it is given. Robolectric only records started activities, so each test reads
 * the intent it recorded.
 */
package com.special.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.home.IHomeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ways into home that other screens use: the route /home/HomeActivity (splash, result page,
 * Wi-Fi pages) with its "tab_type" extra, and the /home/service provider (the feature-guide popup).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRouteTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
    }

    @Test
    public void theHomeRouteOpensHomeWithItsTab() {
        ARouter.getInstance().build("/home/HomeActivity").withInt("tab_type", 4).navigation();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiHomeActivity.class.getName(), open.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is lost on the way.
        assertEquals(4, open.getIntExtra("tab_type", 0));
    }

    @Test
    public void theHomeProviderOpensHome() {
        Activity popupHost = Robolectric.buildActivity(Activity.class).setup().get();

        IHomeProvider provider = (IHomeProvider) ARouter.getInstance().build("/home/service").navigation();
        provider.showHome(popupHost);

        // The start is recorded on the host activity, not on the application, so the provider
        // starts home from the context passed to showHome.
        assertEquals(WifiHomeActivity.class.getName(),
                shadowOf(popupHost).getNextStartedActivity().getComponent().getClassName());
    }
}
