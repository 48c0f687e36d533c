/*
 * Robolectric tests of what happens to an ad after it is fetched: the view and click reports it
 * sends, the load trace that a cloud config record turns on, and which activity each click type
 * starts. setUp starts the ad SDK and builds a bare activity to host ad views. tearDown stops the
 * SDK and removes the hosts these tests register. Every test fetches an ad for the utility-news
 * placement with AdTestSupport.fetchAd. It then renders the ad through AdDelegate's presenter,
 * clicks it through AdLogic's starter with the click helper, or only watches its load. Each test
 * then runs the main looper until the expected report or started Intent shows up.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cmcm.ad.adhandlelogic.AdLogic;
import com.cmcm.ad.adhandlelogic.model.AdParamsImpl;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.special.base.application.BaseApplication;
import com.special.commerce.browser.CmInnerBrowser;
import com.special.common.break_animation.ActivityLauncher;
import com.special.kinfoc.InfocReporter;
import com.special.kinfoc.ReportingJobTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.AdReportServer;
import stubs.CloudConfigServer;
import stubs.ReportServer;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdClickTest {
    private Application app;
    /**
     * Built with setup(), so it is created, started and resumed; it is the host activity that
     * every presenter in these tests is created with.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK is started before the fixtures are read, so each test begins with a configured
        // SDK and empty ad slots.
        AdTestSupport.startAdSdk();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the shared contexts and drops the config host. The removes that follow run
        // unconditionally, so a test that failed before its own cleanup still leaves none of its
        // hosts to the next test.
        AdTestSupport.stopAdSdk();
        StubHosts.remove(AdReportServer.HOST);
        StubHosts.remove("report.example");
        StubHosts.remove(CloudConfigServer.HOST);
    }

    @Test
    public void tappingAShownAdReportsTheClickToTheAdServer() throws Exception {
        // Serving the ad report host before the ad is fetched means every report the SDK sends
        // from here on lands in reports.
        AdReportServer reports = AdReportServer.serve();
        final AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        // Set before createView, the same way as in the view-report test below.
        ad.setShowType(0);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        // The presenter is resumed before the tap, as the ad would be on screen when a user taps
        // it.
        presenter.resume();
        presenter.getView().performClick();
        // The report is sent asynchronously, so waitFor polls for up to 10 s, running the main
        // looper between checks, until hasReport finds an entry for this posid with ac "2".
        assertTrue(AdTestSupport.waitFor(() -> hasReport(reports, ad.getPosId(), "2"), 10000));
    }

    @Test
    public void aShownAdIsReportedToTheReportServerWithItsPlacement() throws Exception {
        // The report server and InfocReporter are set up before the ad is shown, so the view row
        // sent later arrives in packets().
        ReportServer server = ReportingJobTest.freshProcess();
        InfocReporter.init(app, true, "128", "201001");
        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        ad.setShowType(0);
        AdDelegate.getAdDelegate().createView(activity, ad, null, null).resume();

        // The lambda appends every view packet it finds, and the first poll that finds any ends
        // the wait, so rows holds only that poll's matches.
        List<ReportServer.Packet> rows = new ArrayList<>();
        assertTrue(AdTestSupport.waitFor(() -> {
            server.packets().stream().filter(p -> "cm_cn_adsdk_view".equals(p.table)).forEach(rows::add);
            return !rows.isEmpty();
        }, 10000));
        assertEquals(ad.getPosId(), rows.get(0).fields.get("posid"));
        // 3: shown; 9: the view report's version
        assertEquals(3L, rows.get(0).fields.get("action"));
        assertEquals(9L, rows.get(0).fields.get("version"));
        // The rejected list is the failure message, so a failing run shows what the server
        // refused.
        assertTrue(server.rejected().toString(), server.rejected().isEmpty());
    }

    @Test
    public void theLoadTraceOfAChannelTheCloudConfigListsIsAlwaysReported() throws Exception {
        // the cloud config lists this build's channel among those whose every ad load is traced
        String channel = ActivityLauncher.getChannel();
        // One record in the adsdk_infoc_report section, whose ad_main_load_cn value ends with this
        // channel after a comma; the same channel is passed to CloudConfigState.init and
        // InfocReporter.init, so all three agree.
        JSONObject record = new JSONObject().put("product", "yhcooler").put("func_type", 1)
                .put("section", "adsdk_infoc_report").put("priority", 10)
                .put("data", new JSONObject().put("ad_main_load_cn", "100008," + channel));
        // The config host must be served before triggerUpdate below fetches from it.
        StubHosts.serve(CloudConfigServer.HOST, new CloudConfigServer(new JSONObject().put("interval", 21600)
                .put("records", new JSONArray().put(record))));
        CloudConfigState.initContext(app);
        CloudConfigState.init(channel, "yhcooler", true, false);
        // The forced update is asserted to succeed, so the record is in place before the reporter
        // starts and the ad loads.
        assertTrue(DeepCloudConfigManager.getInstance().triggerUpdate(true));
        ReportServer server = ReportingJobTest.freshProcess();
        InfocReporter.init(app, true, "128", channel);

        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        // the load and the hand-over to the screen are each traced
        List<Object> statuses = new ArrayList<>();
        // The fields hold Long values, so the checks use 2L and 4L; an int literal would box to
        // Integer and never equal them. statuses is rebuilt on each poll and is the failure
        // message, showing which codes did arrive.
        assertTrue(statuses.toString(), AdTestSupport.waitFor(() -> {
            statuses.clear();
            server.packets().stream().filter(p -> "cm_cn_adsdk_load_tracer".equals(p.table)
                    && ad.getPosId().equals(p.fields.get("posid"))).forEach(p -> statuses.add(p.fields.get("status_code")));
            return statuses.contains(2L) && statuses.contains(4L);
        }, 10000));
    }

    /**
     * Scans every report and returns true at the first whose posid and ac both equal the
     * arguments; a report missing either key never matches, and an empty list gives false.
     */
    private static boolean hasReport(AdReportServer reports, String posId, String action) {
        for (Map<String, String> report : reports.getReports()) {
            if (posId.equals(report.get("posid")) && action.equals(report.get("ac"))) {
                return true;
            }
        }
        return false;
    }

    /** The click as the ad module's flow hands it to AdActionHandler: the ad and its click type. */
    private void click(AdItem ad, int type) throws Exception {
        // Two classes share the name AdParamsImpl: this fully qualified one is the request and
        // carries only the posid, and the imported one below is the click itself.
        com.cmcm.ad.provider.params.AdParamsImpl request = new com.cmcm.ad.provider.params.AdParamsImpl();
        request.setPosId(ad.getPosId());
        AdParamsImpl click = new AdParamsImpl();
        click.setType(type);
        click.setAdItem(ad);
        // The context is the application, so any activity the click starts is recorded in
        // shadowOf(app).getNextStartedActivity().
        click.setContext(app);
        click.setCancelable(true);
        AdLogic.getInstance().getStarter().dispatch(request, click);
        // Runs the main looper for 500 ms so that whatever the click posts has run before the
        // caller inspects the started activities.
        AdTestSupport.waitForIdle();
    }

    @Test
    public void aLandingPageClickOpensThePageInTheAdBrowser() throws Exception {
        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        click(ad, 2);
        // Returns and removes the oldest started intent; null means the click started nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CmInnerBrowser.class.getName(), started.getComponent().getClassName());

        // The browser is built from the intent the click started, so it loads exactly what the
        // click passed on; its close button must then finish it.
        CmInnerBrowser browser = Robolectric.buildActivity(CmInnerBrowser.class, started).setup().get();
        assertEquals(ad.getClickUrl(), shadowOf(browser.getWebView()).getLastLoadedUrl());
        browser.findViewById(com.special.commerce.R.id.browser_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aBrowserClickOpensThePageInABrowserApp() throws Exception {
        ComponentName browserApp = new ComponentName("com.example.browser", "com.example.browser.Main");
        // The package manager has no browser to begin with, so one is registered with a VIEW
        // filter carrying the DEFAULT and BROWSABLE categories, and the click must resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Only the http scheme is added, so this test holds for an ad whose click URL uses http.
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserApp, filter);

        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        click(ad, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(ad.getClickUrl()), started.getData());
        assertEquals("com.example.browser", started.getComponent().getPackageName());
    }

    @Test
    public void aDeepLinkClickOpensTheAdsAppWhenItIsInstalled() throws Exception {
        AdItem ad = AdTestSupport.fetchAd(ErrorCodes.KeywordCodes.utilityNewsPosId);
        // An activity with a MAIN/LAUNCHER filter is registered under the ad's own package name,
        // as if that app were installed; click type 4 must start exactly this component.
        ComponentName main = new ComponentName(ad.getPkgName(), ad.getPkgName() + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        click(ad, 4);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());
    }
}
