/*
 * Tests of the download tip: AdDialogActivity.showDownloadTipInUi starts AdDownloadTipActivityInUi
 * with a message and a title, and the activity passes the user's answer to a callback as an
 * integer code. showTip starts the tip, checks which activity was started and builds it from that
 * same intent. results collects every code across showings in order, so each expected list checks
 * both which code an answer gives and that each answer gives exactly one.
 */
package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cmcm.ad.adhandlelogic.impls.AdDialogActivity;
import com.cmcm.ad.adhandlelogic.impls.AdDownloadTipActivityInUi;
import com.special.base.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownloadTipTest {

    private final List<Integer> results = new ArrayList<>();

    private Activity showTip() throws Exception {
        AdTestSupport.useThisTestsApplication();
        Application app = RuntimeEnvironment.getApplication();
        // results::add is the callback, so each answer appends its code.
        AdDialogActivity.showDownloadTipInUi(app, null, "将使用流量下载，是否继续？", "提示", results::add);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdDownloadTipActivityInUi.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AdDownloadTipActivityInUi.class, started).setup().get();
    }

    @Test
    public void theDownloadTipShowsItsMessageAndAnswersOk() throws Exception {
        Activity tip = showTip();
        assertEquals("将使用流量下载，是否继续？", ((TextView) tip.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("提示", ((TextView) tip.findViewById(R.id.tv_dialog_title)).getText().toString());
        tip.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(tip.isFinishing());
        // OK finishes the tip and produces exactly one callback, with code 1.
        assertEquals(List.of(1), results);
    }

    @Test
    public void cancelAndTheBackKeyAnswerWithTheirOwnCodes() throws Exception {
        Activity tip = showTip();
        tip.findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(tip.isFinishing());

        // A second tip in the same test: cancel on the first gave 2, and back on this one must add
        // 3, one code per answer.
        Activity again = showTip();
        again.onBackPressed();
        assertEquals(List.of(2, 3), results);
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.restoreApplication();
    }
}
