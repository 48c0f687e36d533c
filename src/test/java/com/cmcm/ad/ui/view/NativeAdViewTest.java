/*
 * Tests how the native ad views are built and how they respond. setUp prepares the ad environment.
 * Each test then loads a "ks" ad, sets its show type, scene or style before calling createView or
 * createAdView, and shows the view laid out at 720x1280. The tests check the text, layout,
 * visibility and taps of each view. A tap is counted in two places: the network's own record, read
 * through AdViewTestEnv.networkAd, and the events list that the shared ViewBinder fills with the
 * event code and the ad. JUnit creates a new test instance for each test, so events starts empty
 * in each one.
 */
package com.cmcm.ad.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.R;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.ui.AdViewTestEnv;
import com.cmcm.ad.ui.view.widget.CurtainView;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.application.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.util.ArrayList;
import java.util.List;

/** The native ad views as the news list, the result page and the interstitial screen build them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class NativeAdViewTest {

    /** What a screen's ViewBinder is told: the event and the ad. */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Records every bindView call as an event code and ad pair; the view argument is ignored
     * because the tests compare only those two.
     */
    private final ViewBinder binder = new ViewBinder() {
        @Override
        public void bindView(int event, View view, com.cmcm.ad.interfaces.AdItem ad) {
            events.add(new Object[]{event, ad});
        }
    };

    @Before
    public void setUp() throws Exception {
        AdViewTestEnv.setUp();
    }

    @Test
    public void newsListAdShowsTheAdAndHandsATapToTheNetworkAndTheScreen() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ks");
        Activity activity = AdViewTestEnv.screen();
        // as AdNewsItem builds it: show type 0, the big-picture list item
        ad.setShowType(0);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        // Set before the tap below so that the tap's bindView call reaches events.
        presenter.setAdOperatorListener(binder);
        AdViewTestEnv.show(activity, presenter.getView());
        presenter.resume();

        TextView title = presenter.getView().findViewById(R.id.app_name);
        // Guards against empty strings, so the equality checks below cannot pass on two empty
        // texts.
        assertTrue(ad.getTitle().length() > 0 && ad.getDesc().length() > 0);
        assertEquals(ad.getTitle(), title.getText().toString());
        assertEquals(ad.getDesc(), ((TextView) presenter.getView().findViewById(R.id.app_desc)).getText().toString());
        // a landing-page ad: the button opens
        assertEquals("打开", ((Button) presenter.getView().findViewById(R.id.btn_download)).getText().toString());
        // the ad's layout is laid out in the view, so it shows
        assertTrue(title.getWidth() > 0 && title.getHeight() > 0);

        title.performClick();
        // Lets anything the click posted to the main looper run before the clicks and events are
        // counted.
        AdViewTestEnv.idle(500);
        // Exactly one click reached the network, and the screen was told once with event code 0
        // and the very same ad object.
        assertEquals(1, AdViewTestEnv.networkAd(ad).getClicks());
        assertEquals(1, events.size());
        assertEquals(0, events.get(0)[0]);
        assertSame(ad, events.get(0)[1]);
    }

    @Test
    public void resultPageAdPutsItsPictureFrameInTheBannerAndItsIconOnTheBannerEdge() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ks");
        Activity activity = AdViewTestEnv.screen();
        // as WifiResultPageActivity builds it: scene 34
        ad.setShowScene(34);
        // The scene chosen above decides the view class, as the next assertion shows; this is
        // createAdView, not createView.
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createAdView(activity, ad, null, null);
        assertTrue(presenter instanceof ResultViewTTAdView);
        View view = presenter.getView();
        View frame = view.findViewById(R.id.fl_ad);
        View icon = view.findViewById(R.id.app_s_icon);
        View banner = view.findViewById(R.id.new_top_img_view);
        // Here resume comes before show, the reverse of the list test.
        presenter.resume();
        AdViewTestEnv.show(activity, view);
        // frame and icon wait until the banner has been measured and the ad seen for 360 ms
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(View.INVISIBLE, icon.getVisibility());

        // Advances 400 ms, past the 360 ms wait, then lays out again so the new visibility and
        // margins are measured.
        AdViewTestEnv.idle(400);
        AdViewTestEnv.layOut(activity);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon straddles the banner's bottom edge: for example, a banner 300 px high and an
        // icon 80 px high give a top margin of 300 - 40 = 260.
        assertEquals(banner.getHeight() - icon.getHeight() / 2, ((FrameLayout.LayoutParams) icon.getLayoutParams()).topMargin);
        // a picture frame of 307:173 centred in the banner
        assertTrue(frame.getHeight() > 0 && frame.getHeight() < banner.getHeight());
        // 307 / 173 is about 1.775; the 0.05 tolerance absorbs pixel rounding of the frame size.
        assertEquals(307f / 173f, frame.getWidth() / (float) frame.getHeight(), 0.05f);
        // An equal gap on the left and the right means the frame is centred horizontally.
        assertEquals(frame.getLeft(), banner.getWidth() - frame.getRight());
        assertEquals(ad.getTitle(), ((TextView) view.findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void interstitialCardAnswersItsButtonAndNotItsTextUnderTheDefaultArea() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ks");
        Activity activity = AdViewTestEnv.screen();
        // as InterstitialActivity builds it for a source other than 50013/70026: style 35
        ad.setStyle(35);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createAdView(activity, ad, null, null);
        // Style 35 selects TTInsertCardAdView.
        assertTrue(presenter instanceof TTInsertCardAdView);
        presenter.setAdOperatorListener(binder);
        AdViewTestEnv.show(activity, presenter.getView());
        presenter.resume();

        Button button = presenter.getView().findViewById(R.id.new_btn_download);
        assertEquals("立即查看", button.getText().toString());
        // the picture and the text part share the card's height
        View picture = presenter.getView().findViewById(R.id.fr_top_layout);
        View text = presenter.getView().findViewById(R.id.ll_down_layout);
        assertTrue(picture.getHeight() > 0);
        // A tolerance of 1 allows a pixel of rounding when the card's height is split between the
        // two parts.
        assertEquals(picture.getHeight(), text.getHeight(), 1);

        // Tapping the title must have no effect: no network click and no event.
        presenter.getView().findViewById(R.id.app_name).performClick();
        AdViewTestEnv.idle(500);
        assertEquals(0, AdViewTestEnv.networkAd(ad).getClicks());
        assertTrue(events.isEmpty());

        // Only the button counts as a tap, giving one network click and one event.
        button.performClick();
        AdViewTestEnv.idle(500);
        assertEquals(1, AdViewTestEnv.networkAd(ad).getClicks());
        assertEquals(1, events.size());
    }

    @Test
    public void ignoreMenuTellsTheScreenToDropTheAd() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ks");
        Activity activity = AdViewTestEnv.screen();
        ad.setShowType(0);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        presenter.setAdOperatorListener(binder);
        AdViewTestEnv.show(activity, presenter.getView());

        // Tapping the ignored view opens a PopupWindow, which Robolectric's application shadow
        // records as the latest one.
        presenter.getView().findViewById(R.id.ignored).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        TextView ignore = menu.getContentView().findViewById(R.id.ignore);
        assertEquals(activity.getString(R.string.adsdk_market_igore_update), ignore.getText().toString());

        // Choosing ignore closes the menu and sends event code 1 with the ad, without any click
        // reaching the network.
        ignore.performClick();
        assertTrue(!menu.isShowing());
        assertEquals(1, events.size());
        assertEquals(1, events.get(0)[0]);
        assertSame(ad, events.get(0)[1]);
        assertEquals(0, AdViewTestEnv.networkAd(ad).getClicks());
    }

    @Test
    public void oneTapAdTellsItsScreenWhenTheCurtainIsDown() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ks");
        Activity activity = AdViewTestEnv.screen();
        // show type 10: the one-tap boost result ad, whose curtain reports when it is down
        ad.setShowType(10);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        assertTrue(presenter instanceof OneTapAdView);
        final List<Object> reached = new ArrayList<>();
        ((OneTapAdView) presenter).setCurtainReachListener(new CurtainView.ReachListener() {
            @Override
            public void onReach() {
                reached.add(this);
            }
        });
        AdViewTestEnv.show(activity, presenter.getView());

        View view = presenter.getView();
        // A 720x1280 canvas, the same size as the laid-out window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Drawn twice but reported once: a draw while the curtain is already down must not call
        // onReach again.
        view.draw(canvas);
        assertEquals(1, reached.size());
    }
}
