/*
 * Shows the Wi-Fi scanning screen as a BaseScanStep: onStart inflates the scanning layout on first
 * use, then starts the ScanningView animation. When that animation reports that it has started, a
 * WifiConfigScanner runs and its ThreatResult goes to the ResultCallback, held back until the
 * animation has been shown for 3.5 seconds. onStop clears the animation and hides the screen,
 * onCancel reports -1 to the SelectionListener, and pauseScanning releases the view's resources.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.alterel.wifi.R;
import com.special.utils.LayoutUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.ui.ScanningView;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.network.probe.ThreatResult;
import com.special.wifi.lib.antivirus.scan.network.probe.WifiConfigScanner;
import com.special.wifi.lib.antivirus.view.ScanScreenView;

public class WifiScanPage extends BaseScanStep {
    private static final String TAG = "int";
    private int containerHeight = 0;
    private RelativeLayout scanLayout;
    private ScanScreenView screenView;
    private ScanningView scanningView;
    private LinearLayout titleLayout;
    private boolean animationStarted = false;
    private long startTime = 0;
    private Handler handler = new Handler();
    WifiScanResultActivity.ResultCallback resultCallback;
    private ViewStub scanningStub;

    public WifiScanPage(FragmentActivity fragmentActivity, SelectionListener selectionListener) {
        super(fragmentActivity, selectionListener);
    }

    public WifiScanPage(FragmentActivity fragmentActivity, SelectionListener selectionListener, WifiScanResultActivity.ResultCallback scanResultCallback) {
        this(fragmentActivity, selectionListener);
        this.resultCallback = scanResultCallback;
    }

    @Override
    protected void onStart() {
        View inflate;
        // A ViewStub replaces itself in the hierarchy when inflated, so the stub is found only on
        // the first start; later starts reuse the views bound then and just show the screen again.
        this.scanningStub = (ViewStub) this.activity.findViewById(R.id.viewstub_scanning);
        if (this.scanningStub != null) {
            inflate = this.scanningStub.inflate();
        } else {
            inflate = null;
        }
        if (this.scanningStub != null) {
            bindViews(inflate);
        } else {
            this.screenView.setVisibility(View.VISIBLE);
        }
        showScanning();
    }

    @Override
    protected void onStop() {
        // Relies on screenView having been bound by an earlier onStart; BaseScanStep calls this
        // only after a start.
        if (this.scanningView != null) {
            this.scanningView.clearAnimation();
        }
        this.screenView.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        // -1 is the index passed to the listener for a cancelled scan.
        notifyListener(-1);
    }

    @Override
    public void pauseScanning() {
        if (this.scanningView != null) {
            this.scanningView.releaseResources();
        }
    }

    private void bindViews(View view) {
        this.screenView = (ScanScreenView) view.findViewById(R.id.wifi_scan_activity_container);
        this.screenView.computeCenter(0.0f, LayoutUtils.dpToPx(this.activity, 26.0f));
        this.scanLayout = (RelativeLayout) view.findViewById(R.id.scanning_layout);
        this.titleLayout = (LinearLayout) view.findViewById(R.id.scanning_title_layout);
        this.scanningView = (ScanningView) view.findViewById(R.id.scanning_view);
        setupBackground();
    }

    private void setupBackground() {
        // The cast requires the hosting activity to be a KsBaseActivity; the status bar gets the
        // same colour as the screen background.
        this.screenView.setBackgroundColor(this.activity.getResources().getColor(R.color.intl_backgroud_color_risk_grad_edge));
        ((KsBaseActivity) this.activity).setStatusColor(R.color.intl_backgroud_color_risk_grad_edge);
    }

    private void startAnimation() {
        this.animationStarted = true;
        this.scanningView.setOnClickListener(this);
        // Runs before each draw and returns true so the draw proceeds. While containerHeight is 0,
        // it recomputes it as the screen height minus the title and the navigation bar, e.g. 1920
        // - 200 - 120 = 1600, and sizes the shield to it; any exception from setupShield is
        // dropped.
        this.scanningView.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Size the shield once the layout has been measured
                if (WifiScanPage.this.containerHeight == 0) {
                    WifiScanPage.this.containerHeight = WifiScanPage.this.screenView.getHeight() - WifiScanPage.this.titleLayout.getHeight() - ScreenUtils.getNavigationBarHeight(WifiScanPage.this.activity);
                    try {
                        WifiScanPage.this.scanningView.setupShield(R.drawable.wifi_scan_intl_wifi_scanning_normal, R.drawable.wifi_scan_intl_private_browser_scanning_normal_texture, null, WifiScanPage.this.containerHeight, 0);
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        });
        this.scanningView.setAnimFinishCallBack(new ScanningView.AnimationFinishCallback() {
        });
        // The scan begins only once the animation reports its start, which also stamps startTime
        // for the 3.5-second minimum in deliverResult.
        this.scanningView.setAnimStartCallBack(new ScanningView.AnimationStartCallback() {
            @Override
            public void onStart() {
                WifiScanPage.this.startTime = System.currentTimeMillis();
                WifiScanPage.this.runScanTask();
            }
        });
        this.scanningView.initAnimations(1500, 4000);
        this.scanningView.setScanningStr(R.string.intl_wifi_clean_scanning_text);
        // The scan animation itself starts 50 ms later, through the view's message queue.
        this.scanningView.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiScanPage.this.scanningView.startScanAnimation();
            }
        }, 50);
    }

    private void showLayout() {
        this.scanLayout.setVisibility(View.VISIBLE);
    }

    private void showScanning() {
        showLayout();
        startAnimation();
    }

    /**
     * Runs the scanner and passes whatever awaitResult returns straight to deliverResult, on the
     * thread that invoked the animation start callback.
     */
    private void runScanTask() {
        WifiConfigScanner netHelper = new WifiConfigScanner();
        netHelper.start();
        deliverResult(netHelper.awaitResult());
    }

    // Keeps the scanning animation on screen for at least 3.5 seconds before reporting
    private void deliverResult(final ThreatResult result) {
        if (this.resultCallback != null) {
            // Remaining display time: a scan that finished 1200 ms after the animation started is
            // delivered 2300 ms later, while one taking 3500 ms or more is delivered at once.
            long currentTimeMillis = 3500 - (System.currentTimeMillis() - this.startTime);
            if (currentTimeMillis > 0) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A delayed result is dropped if the step was stopped in the meantime.
                        if (WifiScanPage.this.isRunning()) {
                            WifiScanPage.this.resultCallback.onScanResult(result);
                        }
                    }
                }, currentTimeMillis);
            } else {
                this.resultCallback.onScanResult(result);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }
}
