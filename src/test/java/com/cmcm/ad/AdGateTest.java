/*
 * Robolectric tests of two checks that stop an ad request before it loads: the OEM distribution
 * flag, and whether AdSdkManager has started. A shared listener records every loaded ad and every
 * error, so each test can count what came back. setUp starts the SDK and polls the private started
 * flag through reflection until it is set. The tests change private state with setField. tearDown
 * puts the started flag back to true and the cached OEM flags back to 0 before stopping the SDK,
 * so the next test starts from those values.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.special.base.application.BaseApplication;
import com.special.common.prefs.AppPrefs;
import com.special.device.FlagCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The two gates in front of every ad request: the OEM distribution gate and the SDK start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdGateTest {
    /**
     * JUnit makes a new instance for each test method, so loaded and errors start empty in every
     * test.
     */
    private final List<AdItem> loaded = new ArrayList<>();
    private final List<AdPayload> errors = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onError(AdPayload adPayload) {
            errors.add(adPayload);
        }

        @Override
        public void onAdsLoaded(List<AdItem> ads) {
            loaded.addAll(ads);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdTestSupport.startAdSdk();
        // the SDK start reads its asset config and marks the SDK started
        assertTrue(AdTestSupport.waitFor(this::sdkStarted, 5000));
    }

    @After
    public void tearDown() throws Exception {
        // Both fields are reset whatever the test did: hasStartService on the manager singleton,
        // and oemDistributeFlags as a static of FlagCache, reached by passing a null target.
        setField(AdSdkManager.getInstance(), "hasStartService", true);
        setField(null, "oemDistributeFlags", 0L);
        AdTestSupport.stopAdSdk();
    }

    @Test
    public void aBuildWhoseAdsWaitOnTheOemGateGetsNoAdsBeforeTheCloudOpensIt() throws Exception {
        // the build's distribution flags put ads behind the OEM gate (bit 28); no cloud value yet
        AppPrefs.getInstance().setAssetsCfgFlagOemDistributeControl(1L << 28);

        // The refusal is synchronous: the call returns null and the error is counted before any
        // looper run. The later idle confirms that no load arrives afterwards.
        AdItem ad = AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.cleanNewsPosId, listener, false);
        assertNull(ad);
        assertEquals("refused at once", 1, errors.size());
        AdTestSupport.waitForIdle();
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void aRequestMadeBeforeTheSdkStartIsServedOnceItStartedAndDroppedOtherwise() throws Exception {
        // as in a fresh process whose SDK config has not been read yet
        setField(AdSdkManager.getInstance(), "hasStartService", false);
        // The first request, made while the flag is false, must produce neither an ad nor an error
        // during 4 s of looper time.
        assertNull(AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.cleanNewsPosId, listener, false));
        assertFalse("dropped while the SDK had not started",
                AdTestSupport.waitFor(() -> !loaded.isEmpty() || !errors.isEmpty(), 4000));

        assertNull(AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.cleanNewsPosId, listener, false));
        // idle advances the looper clock without real sleeping, so the SDK starts 1 s after the
        // second request, and 0.5 s after that start the request has still delivered nothing.
        idle(1000);
        AdSdkManager.getInstance().startService("{}");
        idle(500);
        assertTrue(loaded.isEmpty());
        // 1.6 s after the request, the SDK has started: the request goes ahead
        assertTrue(AdTestSupport.waitFor(() -> !loaded.isEmpty(), 15000));
        assertEquals(ErrorCodes.KeywordCodes.cleanNewsPosId, loaded.get(0).getPosId());
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the next millis of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean sdkStarted() throws Exception {
        // Reads the private flag by reflection; setUp polls this until the SDK start has set it.
        Field field = AdSdkManager.class.getDeclaredField("hasStartService");
        field.setAccessible(true);
        return field.getBoolean(AdSdkManager.getInstance());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // A non-null target uses the field declared on the target's own class (not its
        // superclasses); a null target means a static field of FlagCache.
        Class<?> type = target != null ? target.getClass() : FlagCache.class;
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
