package com.cmcm.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.data.AdDataManager;
import com.cmcm.ad.data.cache.AdCacheManager;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.special.base.application.BaseApplication;
import com.special.commerce.AdSdkInitializer;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AdConfigServer;
import stubs.StubHosts;

/** Starts the ad downloads and the ad SDK as MainEntry does, against the stand-in config server, and waits on its threads. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static void startAdSdk() throws Exception {
        useThisTestsApplication();
        MMKV.initialize(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(RuntimeEnvironment.getApplication());
        AdConfigServer.serve(adSources());
        // MainEntry sets up the ad downloads (channel = package name) before the ad SDK
        DownloadHelper.getInstance().init(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName());
        AdSdkInitializer.initialize();
        // A fresh process has no ad slots yet. A slot whose load an earlier test left in flight
        // never hears its answer (posted to the main looper, which Robolectric empties between
        // tests) and refuses every later load as busy.
        Field slots = AdDataManager.class.getDeclaredField("dataStore");
        slots.setAccessible(true);
        slots.set(AdDataManager.getInstance(), new AdCacheManager());
    }

    /**
     * Robolectric makes a new Application for every test, while BaseApplication and ARouter keep
     * the context of the first one they saw (on a device there is one per process); point them at
     * this test's.
     */
    static void useThisTestsApplication() throws Exception {
        Object app = setStatic(BaseApplication.class, "appContext", RuntimeEnvironment.getApplication());
        Object router = setStatic(Class.forName(ROUTER), "mContext", RuntimeEnvironment.getApplication());
        if (!saved) {
            savedAppContext = app;
            savedRouterContext = router;
            saved = true;
        }
    }

    /** Gives the two contexts back as they were before the test, for the tests that follow. */
    public static void restoreApplication() throws Exception {
        if (saved) {
            setStatic(BaseApplication.class, "appContext", savedAppContext);
            setStatic(Class.forName(ROUTER), "mContext", savedRouterContext);
            saved = false;
        }
    }

    /** Undoes startAdSdk: the contexts as they were before the test, and no config server. */
    public static void stopAdSdk() throws Exception {
        restoreApplication();
        StubHosts.remove(AdConfigServer.HOST);
    }

    private static final String ROUTER = "com.alibaba.android.arouter.launcher._ARouter";
    private static boolean saved;
    private static Object savedAppContext;
    private static Object savedRouterContext;

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object before = field.get(null);
        field.set(null, value);
        return before;
    }

    /** A source of the stand-in network for a placement, as the ad-source config lists it. */
    static JSONObject source(String network, int priority) throws Exception {
        return new JSONObject().put("source_key", network).put("source_name", network)
                .put("pos_id", network + "-slot").put("priority", priority).put("weight", 100);
    }

    /**
     * The ad sources the config server holds for this product: news, interstitial and result page
     * placements. Each test class uses its own placements, since the SDK's slots outlive a test.
     */
    static JSONObject adSources() throws Exception {
        JSONObject placements = new JSONObject();
        placements.put(ErrorCodes.KeywordCodes.listNewsPosId, new JSONArray().put(source("ks", 1)));
        placements.put(ErrorCodes.KeywordCodes.utilityNewsPosId, new JSONArray().put(source("ks", 1)));
        placements.put(ErrorCodes.KeywordCodes.breakCode, new JSONArray().put(source("ks", 1)));
        placements.put(ErrorCodes.KeywordCodes.cleanNewsPosId, new JSONArray().put(source("ks", 1)));
        placements.put(ErrorCodes.KeywordCodes.caseCode, new JSONArray().put(source("bd", 2)).put(source("ks", 1)));
        return new JSONObject().put(String.valueOf(ErrorCodes.KeywordCodes.sdkCode), placements);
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

    /** Lets the main looper and the SDK's threads settle. */
    public static void waitForIdle() throws Exception {
        waitFor(() -> false, 500);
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
