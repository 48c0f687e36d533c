/*
 * Tests the native-ad request path of the ad SDK under Robolectric, with the SDK started before
 * each test and stopped after it through AdTestSupport. One test fetches an ad for the news
 * placement and checks that the view built by AdDelegate.createView shows its title and
 * description. Another checks that a second request for the same placement is answered at once
 * from what the first load cached. Others check that a placement without sources reports only an
 * error to its listener, and that a numbered source key still yields an ad. The last test swaps
 * the config that AdConfigServer serves and refreshes AdRequestConfig, then restores the default
 * config in finally so later tests see the usual sources.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.application.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NativeAdTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly started SDK; the matching stop in tearDown runs even
        // when the test fails.
        AdTestSupport.startAdSdk();
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.stopAdSdk();
    }

    @Test
    public void aNewsAdIsFetchedForItsPlacementAndShownInItsView() throws Exception {
        // The result is used below without a null check, so a fetch that yields nothing fails at
        // getPosId with an exception rather than an assertion.
        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.listNewsPosId);
        assertEquals(ErrorCodes.KeywordCodes.listNewsPosId, ad.getPosId());
        assertTrue(ad.getTitle().length() > 0);

        // the news list shows it as a big list item (show type 0)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before createView, which receives the ad and builds the view from it, so the show
        // type must already be in place.
        ad.setShowType(0);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        View view = presenter.getView();
        // A layout without app_name makes findViewById return null and the test fail with a
        // NullPointerException on the next line.
        TextView title = view.findViewById(R.id.app_name);
        assertEquals(ad.getTitle(), title.getText().toString());
        assertEquals(ad.getDescription(), ((TextView) view.findViewById(R.id.app_desc)).getText().toString());
    }

    @Test
    public void aSecondRequestIsServedFromTheCacheFilledByTheFirstLoad() throws Exception {
        AdItem first = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.listNewsPosId);
        // the load brought three ads; the next request takes one of the cached rest at once
        AdItem second = AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.listNewsPosId, null, false);
        assertNotNull(second);
        // Reference inequality: the cache must hand out another ad object, not the one the first
        // fetch already returned.
        assertTrue(second != first);
    }

    @Test
    public void aPlacementWithoutAdSourcesReportsAnErrorToItsListener() throws Exception {
        // Both lists are captured by the anonymous listener, which is why they are final.
        final List<AdPayload> errors = new ArrayList<>();
        final List<AdItem> loaded = new ArrayList<>();
        AdItem ad = AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.romNewsPosId, new AdListener() {
            @Override
            public void onError(AdPayload adPayload) {
                errors.add(adPayload);
            }

            @Override
            public void onAdsLoaded(List<AdItem> ads) {
                loaded.addAll(ads);
            }
        }, false);
        // Nothing can be returned synchronously for a placement without sources; the outcome comes
        // only through onError.
        assertNull(ad);
        // The result of waitFor is asserted, so if onError is never called within the 15000 ms
        // limit the test fails instead of passing quietly.
        assertTrue(AdTestSupport.waitFor(() -> !errors.isEmpty(), 15000));
        // Checked after the error has arrived, so a load that both reports an error and delivers
        // ads still fails here.
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void aPlacementWhoseSourceKeyCarriesANumberGetsTheAdOfItsPlatform() throws Exception {
        // the ad-source config may name a source "ks_1": platform ks, its first numbered source
        JSONObject config = AdTestSupport.adSources();
        // Adds the fallback placement under the sdkCode entry, with a one-element array holding
        // the source built from "ks_1" and 1.
        config.getJSONObject(String.valueOf(ErrorCodes.KeywordCodes.sdkCode)).put(
                ErrorCodes.KeywordCodes.fallbackNativePosId, new JSONArray().put(AdTestSupport.source("ks_1", 1)));
        // The changed config only takes effect after refresh, and refresh must report true before
        // the fetch below.
        AdConfigServer.serve(config);
        assertTrue(AdRequestConfig.getInstance().refresh());
        try {
            AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.fallbackNativePosId);
            assertEquals(ErrorCodes.KeywordCodes.fallbackNativePosId, ad.getPosId());
            assertTrue(ad.getTitle().length() > 0);
        } finally {
            // Restores the unchanged sources so later tests in the same process do not see the
            // extra placement; the refresh result is not asserted here, so a failed restore cannot
            // replace the exception from the try block.
            AdConfigServer.serve(AdTestSupport.adSources());
            AdRequestConfig.getInstance().refresh();
        }
    }
}
