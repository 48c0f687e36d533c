/*
 * Robolectric tests of two ad-selection rules: the slot cache drops ads loaded more than thirty
 * minutes ago, and the result-page placement follows source priority. The ad helper wraps a
 * minimal NativeAd in a KsCacheAd with an explicit load time, so each test controls the ad's age
 * exactly. Each test starts the SDK itself, and tearDown stops it.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.cmcm.ad.data.cache2.AdCacheManager;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.NativeAd;
import com.special.base.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdRulesTest {

    @After
    public void tearDown() throws Exception {
        AdTestSupport.stopAdSdk();
    }

    /** A network ad as a Kuaishou slot holds it, loaded at the given time. */
    private static KsCacheAd ad(String title, String pkg, int actionType, long loadedAt) {
        // Only getTitle returns data; the register methods do nothing, and of the network checks
        // only isKsAd answers true.
        KsCacheAd ad = new KsCacheAd(new NativeAd() {
            @Override public String getTitle() { return title; }
            @Override public void registerView(View adView) { }
            @Override public void registerContainer(ViewGroup adContainer) { }
            @Override public boolean isGdt() { return false; }
            @Override public void unregisterView(View adView) { }
            @Override public boolean isBaidu() { return false; }
            @Override public boolean isPddAd() { return false; }
            @Override public boolean isKsAd() { return true; }
        });
        ad.setPackageName(pkg);
        ad.setActionType(actionType);
        ad.setTimestamp(loadedAt);
        return ad;
    }

    @Test
    public void theSlotCacheDropsAdsPastTheirThirtyMinutes() throws Exception {
        AdTestSupport.startAdSdk();
        AdCacheManager cache = new AdCacheManager();
        cache.setLimits(1, 5, 5);
        // A no-op listener is set before any result is stored.
        cache.setListener(() -> { });
        // One clock reading fixes both ages: 31 minutes for the stale ad and 29 for the fresh one,
        // on either side of the thirty-minute limit.
        long now = System.currentTimeMillis();
        cache.setResult(ad("stale", "com.example.a", 2, now - 31 * 60 * 1000), false);
        KsCacheAd fresh = ad("fresh", "com.example.b", 2, now - 29 * 60 * 1000);
        cache.setResult(fresh, false);

        // The first call hands back the fresh instance itself and the second returns null, so the
        // stale ad is never served and the fresh one is served once.
        assertSame(fresh, cache.createListener(false));
        assertNull(cache.createListener(false));
    }

    @Test
    public void theResultPageWaterfallServesItsFirstPrioritySourceFirst() throws Exception {
        AdTestSupport.startAdSdk();
        // the result page placement lists bd (priority 2) after ks (priority 1)
        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.caseCode);
        // adSources puts bd first in the array for this placement, so this check shows that the
        // order comes from priority rather than from array position.
        assertEquals(13, ad.getAdSourceType());
    }
}
