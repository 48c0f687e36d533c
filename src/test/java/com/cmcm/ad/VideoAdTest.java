/*
 * Tests the video-ad entry points of the SDK for placements that have no video source. These are
 * reward video through AdSdk.getRewardVideoApi, full-screen video through
 * AdDelegate.getAdLoaderHolder, and native loads through AdDelegate.getAdLoader. The SDK is
 * started before each test and stopped after it. The first two tests check that nothing is ready
 * or cached before loading and that the failure reaches the listener within 15000 ms. The third
 * checks that a destroyed activity passed to a load can be garbage collected once a second load is
 * made from a new activity.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdObject;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.special.base.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The video APIs the result page, privacy check and photo recovery call, for placements with no video source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoAdTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.startAdSdk();
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.stopAdSdk();
    }

    @Test
    public void aRewardVideoWithoutAVideoSourceIsNotReadyAndReportsAnError() throws Exception {
        String placement = AdPlacements.RewardVideo.getPlacementId();
        // Checked before any load starts, so an ad left ready from an earlier test in the same
        // process would fail here.
        assertFalse(AdSdk.getRewardVideoApi().isAdReady(placement, true));
        final List<Integer> errors = new ArrayList<>();
        final List<RewardVideoAdItem> loaded = new ArrayList<>();
        AdSdk.getRewardVideoApi().loadAd(placement, 1, new RewardVideoLoadListener() {
            @Override
            public void onAdLoaded(RewardVideoAdItem item) {
                loaded.add(item);
            }

            @Override
            public void onLoadFailed(int errorCode, String msg) {
                errors.add(errorCode);
            }
        });
        // The failure is reported through the listener rather than by loadAd itself, so the test
        // waits on the error list instead of checking it right after the call.
        assertTrue(AdTestSupport.waitFor(() -> !errors.isEmpty(), 15000));
        // Checked after the error arrives, so a load that reports an error and also delivers an
        // item fails.
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void aFullScreenVideoWithoutAVideoSourceHasNoCachedAdAndReportsAnError() throws Exception {
        String placement = ErrorCodes.KeywordCodes.resolveIntCode();
        // No cached ad may exist before the load below is started.
        assertFalse(AdDelegate.getAdLoaderHolder().hasCachedAd(placement, false));
        final List<Integer> errors = new ArrayList<>();
        // onLoaded and onShown are left empty because only the error path is checked here.
        AdDelegate.getAdLoaderHolder().loadAd(placement, 1, new AdListener() {
            @Override
            public void onLoaded(AdResult ad) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                errors.add(errCode);
            }

            @Override
            public void onShown(AdResult ad) {
            }
        });
        assertTrue(AdTestSupport.waitFor(() -> !errors.isEmpty(), 15000));
    }

    @Test
    public void aRewardLoadFromANewScreenLetsTheClosedScreenGo() throws Exception {
        String placement = AdPlacements.RewardVideo.getPlacementId();
        final List<Integer> errors = new ArrayList<>();
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onLoaded(AdObject ad) {
            }

            @Override
            public void onError(int code, String message) {
                errors.add(code);
            }
        };
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        // The weak reference does not keep the activity alive, so it reveals whether anything else
        // still holds it after it is destroyed.
        WeakReference<Activity> closedScreen = new WeakReference<>(closed.get());
        AdDelegate.getAdLoader().loadNative(closed.get(), placement, listener);
        // Drives the first screen through pause, stop and destroy; nulling the controller
        // afterwards removes the test's own strong reference.
        closed.pause().stop().destroy();
        closed = null;

        // The second load comes from a fresh activity; after it, nothing may still point at the
        // closed one.
        AdDelegate.getAdLoader().loadNative(Robolectric.buildActivity(Activity.class).setup().get(), placement, listener);
        // System.gc is only a request, so the test retries up to 20 times with 50 ms sleeps, about
        // one second in all, and stops early once the reference clears.
        for (int i = 0; i < 20 && closedScreen.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closedScreen.get());
        // Both loads fail for the sourceless placement, so exactly two error codes are expected,
        // one for each call.
        assertEquals(2, errors.size());
    }
}
