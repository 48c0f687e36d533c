/*
 * One end-to-end test follows a result page through the ARouter provider, the activity it starts,
 * the interstitial that runs first and the back key. Intents are taken from the application shadow
 * in start order, and each getNextStartedActivity call consumes one, so the assertions must read
 * them in the order the code starts them. HomeTestEnv.setUp prepares the application before each
 * test.
 */
package com.special.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.commerce.InterstitialActivity;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.home.HomeTestEnv;
import com.special.home.WifiHomeActivity;
import com.special.result.ui.WifiResultPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The result page a feature ends on: the feature hands its texts to the /result/service provider,
 * which opens the page and closes the feature; back leads to the page the data names.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
    }

    @Test
    public void aFeatureEndsOnTheResultPageAndBackLeadsHome() {
        Activity feature = Robolectric.buildActivity(Activity.class).setup().get();
        // The title and the 1 go to the constructor; the back assertion below expects goToPage 1
        // to lead to WifiHomeActivity.
        ResultPageData data = new ResultPageData("Junk clean", 1);
        data.setTextPrimary("128 MB");
        data.setTextSecond("cleaned");
        data.setFrom(3);
        data.setGoToPage(1);

        // The provider is looked up by path, so /result/service must be registered with ARouter;
        // navigation() returns an Object, hence the cast.
        IResultProvider provider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        provider.showResultType(3);
        provider.openResultPage(feature, data);

        // openResultPage closes the calling feature itself; the caller does not have to finish it.
        assertTrue(feature.isFinishing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiResultPageActivity.class.getName(), open.getComponent().getClassName());

        // Building the page from the captured intent carries the ResultPageData extras over, which
        // is where the title and primary text checked below come from.
        WifiResultPageActivity page = Robolectric.buildActivity(WifiResultPageActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // on entry the page first hands over to the interstitial; its content follows once that ends
        Intent interstitial = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialActivity.class, interstitial).setup();
        // Advancing the clock 10 s lets the delayed work after the interstitial run; only then are
        // the title and primary text filled.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Junk clean", ((TextView) page.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals("128 MB", ((TextView) page.findViewById(R.id.tv_text_primary)).getText().toString());
        // without an ad the page shows its function card
        FrameLayout content = page.findViewById(R.id.fl_content_view);
        // The card is recognised by exactly one child whose button_tx view is shown, not by its
        // class.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).findViewById(R.id.button_tx).isShown());

        // Back is sent as a key event, so the page's onKeyDown handling decides the destination
        // and finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(WifiHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
