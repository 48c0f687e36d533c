package com.cmcm.ad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.adnet.stub.StubAdNetwork;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.loader.KuaiShouLoader;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.special.base.application.BaseApplication;
import com.special.commerce.AdSdkInitializer;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * What the program's start gives the ad views (MMKV, ARouter, the ad SDK set up by
 * AdSdkInitializer), and native ads as the Kuaishou loader brings them from the stand-in ad network
 * (stub_ad_network.json: source "ks" are landing-page ads without art, "ksv" a download ad whose
 * picture and icon are on img.ad.example).
 */
public final class AdViewTestEnv {
    private AdViewTestEnv() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: the application of this test, not of an earlier one in the same sandbox
        Field appContext = BaseApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, app);
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        AdSdkInitializer.initialize();
        return app;
    }

    /** One ad of the network source, as the placement's loader hands it out. */
    public static AdItem loadAd(String source) throws Exception {
        KuaiShouLoader loader = new KuaiShouLoader("3966112", source, 1, 1);
        loader.clearCache();
        for (int i = 0; i < 250 && !loader.isReady(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        List<AdItem> ads = loader.getCachedAds(1);
        if (ads.isEmpty()) {
            throw new AssertionError("the network gave no " + source + " ad");
        }
        return ads.get(0);
    }

    /** The stand-in network's own record of the ad (it counts the clicks it is handed). */
    public static StubAdNetwork.StubAd networkAd(AdItem ad) throws Exception {
        Field delegate = KsCacheAd.class.getDeclaredField("adDelegate");
        delegate.setAccessible(true);
        Object nativeAd = delegate.get(ad);
        Field stubAd = nativeAd.getClass().getDeclaredField("ad");
        stubAd.setAccessible(true);
        return (StubAdNetwork.StubAd) stubAd.get(nativeAd);
    }

    public static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the view as the screen's content, laid out on a 720x1280 window. */
    public static void show(Activity activity, View view) {
        activity.setContentView(view);
        layOut(activity);
    }

    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
