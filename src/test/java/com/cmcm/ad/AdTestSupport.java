package com.cmcm.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.special.commerce.AdSdkInitializer;
import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AdConfigServer;

/** Starts the ad SDK as MainEntry does, against the stand-in config server, and waits on its threads. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static void startAdSdk() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/mmkv");
        AdConfigServer.serve("adsdk/posinfo.json");
        AdSdkInitializer.initialize();
    }

    /** Runs the main looper (advancing its clock) until done holds or the time is up. */
    public static boolean waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Requests an ad for the placement as the screens do and waits for the one the listener gets. */
    public static AdItem fetchAd(String posId) throws Exception {
        final List<AdItem> loaded = new ArrayList<>();
        final List<AdPayload> errors = new ArrayList<>();
        AdItem cached = AdDelegate.getAdDelegate().requestAd(posId, new AdListener() {
            @Override
            public void onError(AdPayload adPayload) {
                errors.add(adPayload);
            }

            @Override
            public void onAdsLoaded(List<AdItem> ads) {
                loaded.addAll(ads);
            }
        }, false);
        if (cached != null) {
            return cached;
        }
        if (!waitFor(() -> !loaded.isEmpty() || !errors.isEmpty(), 15000) || loaded.isEmpty()) {
            throw new AssertionError("no ad for " + posId + ", errors " + errors);
        }
        return loaded.get(0);
    }
}
