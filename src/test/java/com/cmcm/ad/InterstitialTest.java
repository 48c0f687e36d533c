/*
 * End-to-end test of the interstitial flow. It preloads the shared interstitial placement, then
 * asks the commerce service, looked up through ARouter, for an interstitial. It then checks that
 * InterstitialActivity opens with a non-empty title and reports exactly one result when closed.
 * setUp starts the SDK and tearDown stops it, so the ARouter lookup runs against this test's
 * application.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.interfaces.AdLifecycle;
import com.cmcm.ad.interfaces.AdPayload;
import com.special.base.application.BaseApplication;
import com.special.commerce.InterstitialActivity;
import com.special.connector.commerce.ICommerceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InterstitialTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.startAdSdk();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.stopAdSdk();
    }

    @Test
    public void thePreloadedInterstitialIsShownAndClosedThroughTheCommerceService() throws Exception {
        // the result page preloads the shared interstitial slot
        final AtomicInteger preloaded = new AtomicInteger();
        // Both onInit and onFinish count, so the wait below ends on whichever fires first;
        // onPayload is not counted.
        AdDelegate.getAdDelegate().prepareAd(ErrorCodes.KeywordCodes.preloadPosId, new AdLifecycle() {
            @Override
            public void onInit() {
                preloaded.incrementAndGet();
            }

            @Override
            public void onPayload(AdPayload payload) {
            }

            @Override
            public void onFinish() {
                preloaded.incrementAndGet();
            }
        });
        assertTrue(AdTestSupport.waitFor(() -> preloaded.get() > 0, 15000));

        // and asks the commerce service for an interstitial, as CommerceBridge does
        ICommerceProvider commerce = (ICommerceProvider) ARouter.getInstance().build("/commerce/service").navigation();
        assertNotNull(commerce);
        final AtomicInteger results = new AtomicInteger();
        // The callback counts results. The started intent is read right afterwards without
        // waiting, so this call must start the activity synchronously.
        commerce.loadCommerce(3, false, 0, 2, results::incrementAndGet);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the activity to its resumed state, and it must still be open afterwards.
        ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        InterstitialActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        TextView title = activity.findViewById(R.id.app_name);
        assertNotNull(title);
        assertTrue(title.getText().length() > 0);

        activity.findViewById(com.special.commerce.R.id.app_close).performClick();
        assertTrue(activity.isFinishing());
        // Closing through app_close finishes the activity and fires the callback exactly once.
        assertEquals(1, results.get());
    }
}
