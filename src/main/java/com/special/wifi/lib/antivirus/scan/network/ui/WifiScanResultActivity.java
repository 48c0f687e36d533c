/*
 * Runs a two-step wifi scan screen. Step 1 is the scan page and step 2 is the result page;
 * setCurrentPage switches between them by stopping the old step and starting the new one. The scan
 * page reports through ResultCallback: if threats were found, the result is handed to the result
 * page and step 2 is shown; otherwise the screen leaves after a short delay. The result page's
 * FinishCallback also leaves with that delay. Both callbacks move their work onto the UI thread.
 * While the screen is open, a GradientAnimator feeds colors to scanScreenView.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alterel.wifi.R;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.compat.GradientAnimator;
import com.special.wifi.antivirus.compat.IntentSafety;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.boot.AntivirusBootstrap;
import com.special.wifi.lib.antivirus.notification.NotificationHelper;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.network.probe.ThreatResult;
import com.special.wifi.lib.antivirus.view.ScanScreenView;
import com.special.wifi.route.WifiNavigator;

import java.util.ArrayList;
import java.util.List;

public class WifiScanResultActivity extends KsBaseActivity implements SelectionListener {
    public static final String TAG = "WifiScanResultActivity";
    private GradientAnimator scanProgressAnimator;
    private ScanScreenView scanScreenView;
    private WifiScanPage networkPage;
    private final List<BaseScanStep> pages = new ArrayList<>();
    private ScanResultPage resultPage;
    /**
     * -1 means no page is selected yet, so the first onSelected(1) always goes through, and
     * getPage(-1) returns null, so there is no old page to stop.
     */
    private int currentPage = -1;
    private int previousPage = -1;
    /**
     * Used when the intent has no "enter_from" extra. Both pages receive this value as their
     * request code.
     */
    private int enterFrom = 21;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentSafety.canReadStringExtras(getIntent());
        setContentView(R.layout.wifi_scan_intl_activity_layout_wifi_root);
        setScanTimeout();
        readEnterFrom();
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onScanResult(final ThreatResult threatResult) {
                // Wrapped in runOnUiThread so the page switch and view updates run on the UI
                // thread, whichever thread calls back.
                WifiScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (threatResult.getThreatCount() > 0) {
                            // The result is handed over before onSelected(2), so it is already set
                            // when the result page's start2 runs.
                            WifiScanResultActivity.this.resultPage.setScanResult(threatResult);
                            WifiScanResultActivity.this.onSelected(2);
                        } else {
                            WifiScanResultActivity.this.finishWithDelay();
                        }
                        // The counter goes up whether or not threats were found.
                        WifiPrefs.getInstance().incrementWifiScanAnimationTimes();
                    }
                });
            }
        };
        FinishCallback finishCallback = new FinishCallback() {
            @Override
            public void onFinish() {
                WifiScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WifiScanResultActivity.this.finishWithDelay();
                    }
                });
            }
        };
        this.scanScreenView = (ScanScreenView) findViewById(R.id.layout_parent);
        // 26 dp is converted to pixels for this device before it is passed as the second argument.
        this.scanScreenView.computeCenter(0.0f, ScreenUtils.dpToPx(asContext(), 26.0f));
        // Both pages must exist before onSelected, because getPage returns these fields.
        this.networkPage = new WifiScanPage(this, this, resultCallback);
        this.resultPage = new ScanResultPage(this, this, finishCallback);
        this.networkPage.setRequestCode(this.enterFrom);
        this.resultPage.setRequestCode(this.enterFrom);
        // The list is only walked for pause and cancel; getPage maps indexes through the fields,
        // not through this list.
        this.pages.add(this.networkPage);
        this.pages.add(this.resultPage);
        WifiPrefs.getInstance().setRiskyWifiNotificationSkipCount(0);
        // Moves from -1 to page 1, so nothing is stopped and start2 runs on the scan page before
        // the bootstrap and the gradient start.
        onSelected(1);
        AntivirusBootstrap.start();
        // This runs after scanScreenView is assigned, because the color listener draws into it.
        startScanProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentSafety.canReadStringExtras(intent);
        setScanTimeout();
        // setIntent must come before readEnterFrom, which reads getIntent(). When the scan page is
        // already current, onSelected(1) below changes nothing. When the result page is current,
        // it stops that page and restarts the scan page.
        setIntent(intent);
        readEnterFrom();
        this.networkPage.setRequestCode(this.enterFrom);
        this.resultPage.setRequestCode(this.enterFrom);
        onSelected(1);
    }

    private void readEnterFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 21 when the extra is missing.
            this.enterFrom = intent.getIntExtra("enter_from", 21);
            WifiPrefs.getInstance().setRiskyWifiNotificationSkipCount(0);
        }
    }

    /**
     * Only cancels notification 1800 through NotificationHelper. It is called on both create and
     * new intent.
     */
    private void setScanTimeout() {
        NotificationHelper.getInstance().cancel(1800);
    }

    private void startScanProgress() {
        this.scanProgressAnimator = new GradientAnimator(asContext(), 2);
        this.scanProgressAnimator.setSpeed(GradientAnimator.Speed.Fast);
        this.scanProgressAnimator.setListener(new GradientAnimator.ColorListener() {
            @Override
            public void onColorsChanged(final int centerColor, final int edgeColor) {
                // Color updates are posted to the UI thread before they reach scanScreenView.
                WifiScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WifiScanResultActivity.this.scanScreenView.applyGradient(centerColor, edgeColor);
                    }
                });
            }
        });
        // The scan runs in state 2; finishWithDelay switches the animator to state 1.
        this.scanProgressAnimator.setState(2);
        this.scanProgressAnimator.dispatchColors();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every page is paused when the activity is destroyed, whichever one was current.
        for (BaseScanStep baseScanStep : this.pages) {
            baseScanStep.pauseScanning();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, every page is cancelled and the screen leaves through
        // the splash route.
        super.onBackPressed();
        for (BaseScanStep baseScanStep : this.pages) {
            baseScanStep.onCancel();
        }
        exitWithTransition();
    }

    private void exitWithTransition() {
        WifiNavigator.openSplashWithoutLauncher(this);
        // Calling overridePendingTransition(0, 0) both before and after finish() turns off the
        // transition animation for the launch and for the exit.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSelected(int index) {
        setCurrentPage(index, false);
    }

    /**
     * For example, with currentPage 1 and page 2: previousPage becomes 1, the scan page is stopped
     * and the result page is started. Selecting the same page again without force does nothing.
     */
    public void setCurrentPage(int page, boolean force) {
        // force makes a stop/start happen even when the same page is selected again.
        if (page != this.currentPage || force) {
            this.previousPage = this.currentPage;
            this.currentPage = page;
            BaseScanStep oldPage = getPage(this.previousPage);
            BaseScanStep newPage = getPage(this.currentPage);
            if (oldPage != null) {
                oldPage.stop();
            }
            if (newPage != null) {
                newPage.start2();
            }
        }
    }

    public BaseScanStep getCurrentPage() {
        return getPage(this.currentPage);
    }

    /**
     * 1 maps to the scan page and 2 to the result page; every other value returns null.
     */
    public BaseScanStep getPage(int page) {
        if (page != 1) {
            if (page != 2) {
                return null;
            }
            return this.resultPage;
        }
        return this.networkPage;
    }

    /**
     * The animator switches to state 1 first; 500 ms later, on scanScreenView's handler, the
     * splash opens and this activity finishes with no animation.
     */
    private void finishWithDelay() {
        this.scanProgressAnimator.setState(1);
        this.scanScreenView.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiNavigator.openSplashWithoutLauncher(WifiScanResultActivity.this);
                WifiScanResultActivity.this.overridePendingTransition(0, 0);
                WifiScanResultActivity.this.finish();
                WifiScanResultActivity.this.overridePendingTransition(0, 0);
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current page handles the result. getCurrentPage() is only null when currentPage is
        // neither 1 nor 2, and the calls in this class never set such a value.
        getCurrentPage().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented here by the result page's callback, which leaves the screen after the delay.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Receives the scan page's outcome; a threat count above zero leads to the result page.
     */
    public interface ResultCallback {
        void onScanResult(ThreatResult threatResult);
    }
}
