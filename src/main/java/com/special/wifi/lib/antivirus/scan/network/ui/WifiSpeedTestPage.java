/*
 * Runs a staged network check and speed test on one screen and hands the figures to a result
 * callback. In stage 1 a scan checks each item in turn. Results arrive through the item listener,
 * are kept in itemStatus, and are revealed row by row on the checklist, each shown for at least
 * 500 ms. If an issue is found or the scan times out, the risk callback ends the flow; otherwise
 * stage 2 animates the signal, latency and packet-loss rows. Stage 3 runs the speed gauge while
 * WifiSpeedMonitor samples traffic, and the peak speeds are then reported. testMode can skip stage
 * 3 or jump straight to it.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.alterel.wifi.R;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.utils.BitmapOptionsHelper;
import com.special.utils.LayoutUtils;
import com.special.utils.NetworkUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.config.WifiCloudConfig;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.adapter.ScanForwarder;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.reset.ScanReset;
import com.special.wifi.lib.antivirus.scan.network.SpeedFormatter;
import com.special.wifi.lib.antivirus.scan.network.WifiSpeedMonitor;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.CheckCallback;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;
import com.special.wifi.lib.antivirus.scan.network.probe.ScanManager;
import com.special.wifi.lib.antivirus.scan.network.ping.LatencyMetrics;
import com.special.wifi.lib.antivirus.scan.network.ping.NetworkTask;
import com.special.wifi.lib.antivirus.scan.network.ping.ResultBundle;
import com.special.wifi.lib.antivirus.view.PingTestView;
import com.special.wifi.lib.antivirus.view.SafetyCheckProgressView;
import com.special.wifi.lib.antivirus.view.ScanScreenLinearView;
import com.special.wifi.lib.antivirus.view.SpeedTestProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WifiSpeedTestPage
    extends BaseScanStep
{
    private static final String TAG = "byte";
    private LinearLayout youtubeDigitLayout;
    /**
     * Latency limit from cloud config; a ping above it marks PING_LATENCY as failed (3).
     */
    private int pingThreshold;
    private TextView youtubeDigitText;
    private AlphaAnimation fadeInAnimation;
    private TextView speedUnitText;
    private int speedLayoutWidth;
    private ViewStub scanningStub;
    private TextView strengthResultText;
    private View dashboardView;
    private WiFiScanInfoLayout scanInfoLayout;
    private ImageView dashBgImage;
    private int signalThreshold;
    private int speedLayoutHeight;
    private int titleLayoutWidth;
    private View strengthTestLayout;
    private int titleLayoutHeight;
    private ScanScreenLinearView scanScreenView;
    /**
     * Index into testItems of the row now on screen. Checklist row i matches testItems entry i,
     * because both lists start in the same order.
     */
    private int currentTestIndex;
    private SafetyCheckProgressView safetyCheckView;
    private TextView processingItemText;
    private boolean resultFlag;
    private int peakDownloadSpeed;
    private int peakUploadSpeed;
    private int youtubeTopMargin;
    private AlphaAnimation pulseAnimation;
    private RelativeLayout titleLayout;
    private TextView ssidText;
    private Handler timeoutHandler;
    private boolean timedOut;
    /**
     * Time the current row was revealed; postItemResult measures its 500 ms minimum from here.
     */
    private long stepStartTime = 0L;
    private List<WiFiScanInfoLayout.DataItem> dataItems;
    /**
     * 1 while the scan items are shown, 2 during the signal/ping/packet-loss animation, 3 once the
     * speed gauge is up. postItemResult and ItemResultRunnable branch on it.
     */
    private int stage;
    private int signalStrength;
    private int packetLoss;
    private PingTestView pingTestView;
    private int connectionType;
    private int packetLossThreshold;
    private SpeedTestProgressView speedProgressView;
    private ScanController scanManager;
    private RelativeLayout speedTestLayout;
    private TextView wifiIconText;
    private ScanAnimationControl speedTestRunner;
    private AlphaAnimation fadeOutAnimation;
    private int screenWidth;
    private TextView speedDigitText;
    private double pingLatency;
    /**
     * 1 ends the flow after stage 2 without the gauge, 2 skips straight to the gauge, and any
     * other value runs every stage.
     */
    private int testMode = 0;
    /**
     * Items in the order their rows are revealed. Filled in populateTestItems, with two extra
     * leading items when connectionType is 1.
     */
    private ArrayList<NetworkTask.TaskType> testItems;
    // 1 = pending, 2 = passed, 3 or 4 = failed
    private HashMap<NetworkTask.TaskType, Integer> itemStatus;
    /**
     * Set when the ping view's first phase ends before PACKET_LOSS has a result, so that result
     * triggers the packet-loss animation when it arrives.
     */
    private boolean packetLossDetected;
    /**
     * Set only in beginSpeedTest; onStop uses a non-zero value to know a scan was started, and
     * checkCompletion measures its three-second minimum from it.
     */
    private long testStartTime = 0L;
    private Context appContext;
    /**
     * Gauge edge in pixels, half the content height (for example 1800 → 900); also the target
     * width for the dial bitmaps.
     */
    private int dashSize = 0;
    private WifiSpeedTestActivity.SpeedCallback resultCallback;

    public WifiSpeedTestPage(FragmentActivity fragmentActivity, SelectionListener selectionListener, WifiSpeedTestActivity.SpeedCallback speedCallback, int connectionType)
    {
        super(fragmentActivity, selectionListener);
        // Carries the scan timeout (what 1) and also the delayed runnables for row results and
        // completion.
        timeoutHandler = new TimeoutHandler(this);
        timedOut = false;
        testItems = new ArrayList<>();
        itemStatus = new HashMap<>();
        packetLossDetected = false;
        appContext = ContextHolder.getContext();
        resultCallback = speedCallback;
        scanManager = ScanController.getInstance(ContextHolder.getContext());
        this.connectionType = connectionType;
    }

    public void setTestMode(int mode)
    {
        testMode = mode;
    }

    @Override
    protected void onStart()
    {
        // Peaks start at zero each run because updatePeakSpeeds only ever raises them with
        // Math.max.
        resultFlag = false;
        peakUploadSpeed = 0;
        peakDownloadSpeed = 0;

        ScanReset.resetScan();
        // The stub is found only on the first start; once inflated it leaves the hierarchy and the
        // lookup returns null, so later starts reuse the bound views through resetUi.
        scanningStub = ((ViewStub)activity.findViewById(R.id.viewstub_scanning_no_youtube));
        if (scanningStub != null)
        {
            bindViews(scanningStub.inflate());
        }
        else
        {
            resetUi();
        }
        // A slow mobile type shows the operator name, a Wi-Fi type shows the SSID, and any other
        // type shows a blank title.
        stage = 1;

        if (NetworkUtils.isSlowMobileType(connectionType)) {
            ssidText.setText(NetworkUtils.getOperatorName(activity, ""));
        }
        else if (NetworkUtils.isWifiType(connectionType))
        {
            ssidText.setText(NetworkUtils.getWifiSsid(appContext));
        }
        else
        {
            ssidText.setText("");
        }
        pingThreshold = WifiCloudConfig.getSignalLatencyThreshold();
        packetLossThreshold = WifiCloudConfig.getSignalPackageLostThreshold();
        // The signal limit depends on the connection kind; updateItemStatus compares the reading
        // against it.
        if (NetworkUtils.isSlowMobileType(connectionType)) {
            signalThreshold = WifiCloudConfig.getMobileRssiThreshold();
        }
        else
        {
            signalThreshold = WifiCloudConfig.getWifiRssiThreshold();
        }
        // This must run before any scan result arrives, because every item starts at status 1
        // (pending) and ItemResultRunnable unboxes these entries.
        populateTestItems();
        safetyCheckView.resetSpinner();
        speedProgressView.resetPercent();

        // Full mode goes straight to the gauge, so no scan starts and testStartTime stays 0.
        if (isFullMode()) {
            showSpeedGauge();
        }
        else
        {
            playIntroAnimation();
        }
    }

    private boolean isQuickMode()
    {
        return testMode == 1;
    }

    private boolean isFullMode()
    {
        return testMode == 2;
    }

    @Override
    protected void onStop()
    {
        // Only the timeout message is removed here. Row and completion runnables already queued on
        // this handler check isRunning before acting.
        timeoutHandler.removeMessages(1);
        if (scanningStub != null)
        {
            scanningStub.setVisibility(View.GONE);
        }
        scanScreenView.setVisibility(View.GONE);
        speedTestRunner.stop(true);
        safetyCheckView.setCancelScan(true);
        pingTestView.setCancelScan(true);
        speedProgressView.setCancelScan(true);
        // testStartTime is non-zero only after beginSpeedTest, so a run that never started a scan
        // does not ask ScanManager to stop one.
        if (testStartTime > 0L) {
            stopScanning();
        }
        testStartTime = 0L;
    }

    private void stopScanning()
    {
        ScanManager.getInstance().stopScan();
    }

    /**
     * Looks up and sizes every view of the inflated layout, builds the animations and the gauge
     * animator, and fills the checklist. Called only on the first start.
     */
    private void bindViews(View root) {
        screenWidth = LayoutUtils.getScreenWidth(activity);
        // Height of a 16:9 area across the screen, for example 1080 px wide → 607 px (integer
        // division).
        youtubeTopMargin = (screenWidth * 9 / 16);
        scanScreenView = ((ScanScreenLinearView)root.findViewById(R.id.layout_speed_testing));
        scanScreenView.computeCenter(0.0F, ScreenUtils.dpToPx(activity, 26.0F));
        titleLayout = ((RelativeLayout)root.findViewById(R.id.speed_test_title_layout));
        ViewTreeObserver layoutObserver = titleLayout.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself, so the title size is recorded only from the first
                // layout pass.
                titleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleLayoutWidth = titleLayout.getMeasuredWidth();
                titleLayoutHeight = titleLayout.getMeasuredHeight();
            }
        });
        dashSize = (LayoutUtils.getContentHeight(activity) >> 1);
        processingItemText = ((TextView)root.findViewById(R.id.processing_item));
        processingItemText.setText(R.string.scan_wifi_title1);
        ssidText = ((TypefacedTextView)root.findViewById(R.id.processing_ssid));
        dashboardView = root.findViewById(R.id.layout_dashboard);
        wifiIconText = ((TextView)root.findViewById(R.id.wifi_icon));
        wifiIconText.setVisibility(View.GONE);
        speedDigitText = ((TextView)root.findViewById(R.id.speed_digit));
        speedUnitText = ((TextView)root.findViewById(R.id.speed_unit));
        final ViewTreeObserver unitObserver = speedUnitText.getViewTreeObserver();
        unitObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)speedUnitText.getLayoutParams();
                if (params != null)
                {
                    // Puts the unit label 15% of the gauge size above the bottom, for example
                    // dashSize 900 → 135 px.
                    params.bottomMargin = (dashSize * 15 / 100);
                    speedUnitText.setLayoutParams(params);
                }
                // If the captured observer is no longer alive, the listener is removed from the
                // view's current observer instead. Returning true lets this frame draw.
                if (unitObserver.isAlive()) {
                    unitObserver.removeOnPreDrawListener(this); } else {
                    ViewTreeObserver currentObserver = speedUnitText.getViewTreeObserver();
                    if (currentObserver != null) {
                        currentObserver.removeOnPreDrawListener(this);
                    }
                }
                return true;
            }
        });
        speedDigitText.setVisibility(View.INVISIBLE);
        speedUnitText.setVisibility(View.INVISIBLE);
        speedDigitText.setText("0.00");
        youtubeDigitLayout = ((LinearLayout)root.findViewById(R.id.speed_digit_youtube_layout));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)youtubeDigitLayout.getLayoutParams();
        int topMargin = youtubeTopMargin + ScreenUtils.dipToPx(activity, 20.0F);
        // Left margin is 20 + 80 + 10 = 110 dp; top margin is the 16:9 height plus 20 dp.
        params.setMargins(ScreenUtils.dipToPx(activity, 20.0F) + ScreenUtils.dipToPx(activity, 80.0F) + ScreenUtils.dipToPx(activity, 10.0F), topMargin, 0, 0);
        youtubeDigitLayout.setLayoutParams(params);
        youtubeDigitText = ((TextView)root.findViewById(R.id.tv_speed_digit_youtube));
        dashBgImage = ((ImageView)root.findViewById(R.id.dash_bg));
        safetyCheckView = ((SafetyCheckProgressView)root.findViewById(R.id.safety_check_view));
        safetyCheckView.setupDrawing();
        safetyCheckView.setVisibility(View.GONE);
        speedTestLayout = ((RelativeLayout)root.findViewById(R.id.speed_test_layout));
        speedProgressView = ((SpeedTestProgressView)root.findViewById(R.id.speed_test_view));
        speedProgressView.setupDrawing();
        layoutObserver = speedTestLayout.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                speedTestLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                speedLayoutWidth = speedTestLayout.getMeasuredWidth();
                speedLayoutHeight = speedTestLayout.getMeasuredHeight();
            }
        });
        strengthTestLayout = root.findViewById(R.id.strength_test_layout);
        final ViewTreeObserver strengthObserver = strengthTestLayout.getViewTreeObserver();
        unitObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)strengthTestLayout.getLayoutParams();
                if (params != null)
                {
                    // The strength panel gets 4/5 × 3/5 of the screen width, for example 1080 →
                    // 864 × 648 px.
                    params.width = (LayoutUtils.getScreenWidth(activity) * 4 / 5);
                    params.height = (LayoutUtils.getScreenWidth(activity) * 3 / 5);
                    strengthTestLayout.setLayoutParams(params);
                }
                if (strengthObserver.isAlive()) {
                    strengthObserver.removeOnPreDrawListener(this); } else {
                    ViewTreeObserver currentObserver = strengthTestLayout.getViewTreeObserver();
                    if (currentObserver != null) {
                        currentObserver.removeOnPreDrawListener(this);
                    }
                }
                return true;
            }
        });
        pingTestView = ((PingTestView)root.findViewById(R.id.ping_test_view));
        pingTestView.prepareBitmap();
        strengthResultText = ((TextView)root.findViewById(R.id.strength_test_result));
        strengthResultText.setVisibility(View.GONE);
        pulseAnimation = new AlphaAnimation(1.0F, 0.3F);
        pulseAnimation.setDuration(350L);
        // Repeats forever, reversing direction each time. The alpha swings between 1.0 and 0.3
        // every 350 ms.
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(1000L);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(1000L);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        long duration;
        // Gauge length in ms comes from cloud config: 15000 by default when connectionType is 1,
        // otherwise 7000. startSpeedMeasurement reads it again and resets it before starting.
        if (connectionType == 1) {
            duration = CloudConfig.getIntValue(9, "cloud_recommend_config", "custom_wifi_speed_test_duration_wifi", 15000);
        }
        else
        {
            duration = CloudConfig.getIntValue(9, "cloud_recommend_config", "custom_wifi_speed_test_duration_mobile", 7000);
        }
        speedTestRunner = new ProgressAnimator(speedProgressView, duration);
        speedTestRunner.setListener(new ScanAnimationControl.ScanFrameListener()
        {
            @Override
            public void onStart() {}

            @Override
            public void onFrame(ScanAnimationControl.ScanFrame frame)
            {
                speedDigitText.clearAnimation();
                // In step 2 the digits show the frame's extent value instead of its speed, while
                // the dial always follows progress and speed.
                if (frame.step == 2)
                {
                    processingItemText.clearAnimation();
                    updateSpeedText(frame.extent);
                }
                else
                {
                    updateSpeedText(frame.speed);
                }
                speedProgressView.setSpeed(frame.progress, frame.speed);
            }

            @Override
            public void onFinish(boolean cancelled)
            {
                // A cancelled run reports nothing. A finished run fades the screen for 300 ms,
                // then reports.
                if (!cancelled) {
                    fadeOutSpeedView(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            reportResult();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
            }
        });
        dataItems = new ArrayList<>();
        scanInfoLayout = ((WiFiScanInfoLayout)root.findViewById(R.id.wiFiScanInfoLayout));
        populateCheckList();
        applyStatusBarColor();
    }

    /**
     * Hides the screen, takes the final peak speeds from the monitor, and sends them with the
     * signal, latency, loss and strength text to the callback before updating the controller with
     * the download peak.
     */
    private void reportResult()
    {
        scanScreenView.setVisibility(View.GONE);
        updatePeakSpeeds();
        String strengthText = strengthResultText.getText().toString().trim();
        resultCallback.onSpeedUpdate(peakDownloadSpeed, peakUploadSpeed, timedOut, signalStrength, pingLatency, packetLoss, -1, resultFlag, "", 0, "", false, strengthText);
        scanManager.update(peakDownloadSpeed);
        scanManager.complete();
        scanManager.release();
    }

    /**
     * Brings reused views back to the state bindViews leaves them in. The checklist is cleared and
     * rebuilt so rows from the last run do not stay.
     */
    private void resetUi() {
        ((KsBaseActivity)activity).setStatusColor(ColorResources.getSafeColor());
        safetyCheckView.setCancelScan(false);
        pingTestView.setCancelScan(false);
        speedProgressView.setCancelScan(false);
        speedDigitText.setVisibility(View.INVISIBLE);
        speedUnitText.setVisibility(View.INVISIBLE);
        speedDigitText.setText("0.00");
        processingItemText.setText(R.string.scan_wifi_title1);
        scanScreenView.setVisibility(View.VISIBLE);
        wifiIconText.setVisibility(View.GONE);
        strengthTestLayout.setVisibility(View.GONE);
        strengthResultText.setVisibility(View.GONE);
        scanInfoLayout.clearItems();
        dataItems.clear();
        populateCheckList();
    }

    /**
     * When connectionType is 1 the list has 10 rows, otherwise 7. The first 8 or 6 rows line up
     * with testItems, and the last row or two belong to the speed stage.
     */
    private void populateCheckList() {
        if (connectionType == 1)
        {
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_connection));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_auth));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_internet));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_ssl));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_signal));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_devices));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_response));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_delivery));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_speed));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_streaming_speed));
        }
        else {
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_internet));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_ssl));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_signal));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_devices));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_response));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_delivery));
            dataItems.add(new WiFiScanInfoLayout.DataItem().setTextRes(R.string.intl_wifi_protection_scan_result_check_list_item_speed));
        }
        scanInfoLayout.setDataItems(dataItems);
    }

    private void populateTestItems() {
        testItems.clear();
        if (connectionType == 1)
        {
            testItems.add(NetworkTask.TaskType.WIFI_CONNECTION);
            testItems.add(NetworkTask.TaskType.WITHOUT_LOGIN);
            testItems.add(NetworkTask.TaskType.CONNECTIVITY);
            testItems.add(NetworkTask.TaskType.SSL);
            testItems.add(NetworkTask.TaskType.SIGNAL_STRENGTH);
            testItems.add(NetworkTask.TaskType.DEVICES);
            testItems.add(NetworkTask.TaskType.PING_LATENCY);
            testItems.add(NetworkTask.TaskType.PACKET_LOSS);
        }
        else {
            testItems.add(NetworkTask.TaskType.CONNECTIVITY);
            testItems.add(NetworkTask.TaskType.SSL);
            testItems.add(NetworkTask.TaskType.SIGNAL_STRENGTH);
            testItems.add(NetworkTask.TaskType.DEVICES);
            testItems.add(NetworkTask.TaskType.PING_LATENCY);
            testItems.add(NetworkTask.TaskType.PACKET_LOSS);
        }
        // Every item restarts as pending (1); entries from a prior run with another type are left
        // in the map but never looked up by index.
        Iterator<NetworkTask.TaskType> iterator = testItems.iterator();
        while (iterator.hasNext()) {
            NetworkTask.TaskType taskType = iterator.next();
            itemStatus.put(taskType, 1);
        }
    }

    private void applyStatusBarColor() {
        ((KsBaseActivity)activity).setStatusColor(ColorResources.getSafeColor());
    }

    /**
     * SpeedFormatter splits the value into the digits and unit, and the digits are mirrored into
     * the second speed label.
     */
    private void updateSpeedText(float speed) {
        Pair pair = SpeedFormatter.format2(speed);
        speedDigitText.setText((CharSequence)pair.first);
        speedUnitText.setText((CharSequence)pair.second);
        youtubeDigitText.setText((CharSequence)pair.first);
    }

    /**
     * Fades the scan screen in, then starts the scan when the fade ends.
     */
    private void playIntroAnimation() {
        startIntroAnimation(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                beginSpeedTest();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void startIntroAnimation(final Animation.AnimationListener listener) {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(1000L);
                alphaAnimation.setAnimationListener(listener);
                scanScreenView.startAnimation(alphaAnimation);
                // The pre-load dial face is decoded at gauge size; if decoding fails, the image
                // view keeps what it had.
                Bitmap bitmap = decodeScaledBitmap(R.drawable.wifi_speedo_preload_face, dashSize);
                if (bitmap != null) {
                    dashBgImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Reads only the image bounds first to choose a power-of-two sample size, then decodes for
     * real. Returns null if every attempt runs out of memory.
     */
    private Bitmap decodeScaledBitmap(int resourceId, int dim) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), resourceId, options);
        options.inSampleSize = calculateSampleSize(options, dim);
        options.inJustDecodeBounds = false;
        BitmapOptionsHelper.applyOptions(options);
        int i = 0;
        // retry with a doubled sample size after running out of memory, at most twice
        while (i <= 1)
        {
            try
            {
                return BitmapFactory.decodeResource(activity.getResources(), resourceId, options);
            }

            catch (OutOfMemoryError e)
            {
                options.inSampleSize *= 2;
                i++;
            }
        }

        return null;
    }

    /**
     * Doubles the factor until half the source width divided by it is no more than reqsize. For
     * example, width 1000 and reqsize 300 give halfWidth 500; 500/1 > 300 → 2, and 500/2 = 250
     * stops, so the factor is 2 and the result is 500 px wide.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqsize) {
        int sampleSize = 1;
        int width = options.outWidth;
        if (width > reqsize)
        {
            int halfWidth = width / 2;
            for (; halfWidth / sampleSize > reqsize;) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Clears the measured values, reveals the first row and starts the scan with a timeout.
     * WIFI_CONNECTION is passed at once when connectionType is 1, since no listener result is
     * awaited for it.
     */
    private void beginSpeedTest() {
        timedOut = false;
        stepStartTime = 0L;
        currentTestIndex = 0;
        signalStrength = 0;
        packetLoss = 0;
        pingLatency = 0.0D;
        testStartTime = System.currentTimeMillis();
        safetyCheckView.setVisibility(View.VISIBLE);
        safetyCheckView.startSpinning();
        wifiIconText.setVisibility(View.VISIBLE);
        wifiIconText.startAnimation(pulseAnimation);
        scanInfoLayout.addNextItem();
        stepStartTime = System.currentTimeMillis();
        if (connectionType == 1) {
            postItemResult(NetworkTask.TaskType.WIFI_CONNECTION, 2);
        }

        scanManager.setListeners(null, null);
        int level;
        // Scan level passed to ScanManager: 2 when connectionType is 1, otherwise 3.
        if (connectionType == 1) {
            level = 2;
        }
        else
        {
            level = 3;
        }

        ScanManager.getInstance().startScan(level, new ScanFinishListener(this), new ScanItemListener(this));
        // If the scan has not moved the flow on within the cloud-set time (30000 ms by default),
        // TimeoutHandler ends stage 1 as timed out.
        timeoutHandler.sendEmptyMessageDelayed(1, CloudConfig.getLongValue(9, "cloud_recommend_config", "wifi_speed_test_scan_timeout", 30000L));
    }

    /**
     * Passes the finished check on to the controller and forwarder. Only for a real result (not a
     * timeout) whose check is not complete is the configured network's SSID added to the saved
     * list.
     */
    private void handleScanResult(NetworkCheck check, boolean fromTimeout)
    {
        scanManager.setListeners(null, check);
        ScanForwarder.forward(check, 2);
        if ((!fromTimeout) && (!check.isComplete()))
        {
            WifiConfiguration config = WifiUtils.findConfiguredNetwork(appContext);
            if ((config != null) && (!TextUtils.isEmpty(config.SSID))) {
                WifiPrefs.getInstance().addSafeWifi(config.SSID);
            }
        }
    }

    /**
     * Ends stage 1: it stops the timeout and spinner and works out the issue flags. A timeout
     * counts both as a network issue and a connectivity issue.
     */
    private void checkCompletion()
    {
        timeoutHandler.removeMessages(1);
        safetyCheckView.stopSpinning();
        final boolean networkIssueFinal = hasNetworkIssue() || timedOut;
        final boolean connectivityIssue = (isItemFailed(NetworkTask.TaskType.CONNECTIVITY)) || timedOut;
        final boolean loginIssue = isItemFailed(NetworkTask.TaskType.WITHOUT_LOGIN);
        final boolean sslIssue = isItemFailed(NetworkTask.TaskType.SSL);
        long l;
        if (resultCallback != null) {
            // keep the safety check visible for at least three seconds
            l = 3000L - (System.currentTimeMillis() - testStartTime);
            if (l > 0L) {
                timeoutHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isRunning()) {
                            // A network issue hands the three flags to the callback and ends this
                            // page's flow; otherwise the flow moves on to stage 2.
                            if (networkIssueFinal) {
                                resultCallback.onRiskUpdate(connectivityIssue, loginIssue, sslIssue);
                            } else {
                                showFailureResult();
                            }
                        }
                    }
                }, l);
            } else if (networkIssueFinal) {
                resultCallback.onRiskUpdate(connectivityIssue, loginIssue, sslIssue);
            } else {
                showFailureResult();
            }
        }
    }

    /**
     * When connectionType is 1, a failed connectivity, login or SSL item counts as an issue;
     * otherwise only connectivity or SSL count.
     */
    private boolean hasNetworkIssue() {
        boolean hasIssue = false;
        if (1 == connectionType) {

            if ((isItemFailed(NetworkTask.TaskType.CONNECTIVITY)) || (isItemFailed(NetworkTask.TaskType.WITHOUT_LOGIN)) || (isItemFailed(NetworkTask.TaskType.SSL)))
            {

                hasIssue = true;
            }

        }
        else if ((isItemFailed(NetworkTask.TaskType.CONNECTIVITY)) || (isItemFailed(NetworkTask.TaskType.SSL)))
        {

            hasIssue = true;
        }

        return hasIssue;
    }

    private boolean isItemFailed(NetworkTask.TaskType taskType) {
        Integer status = itemStatus.get(taskType);
        // A missing entry counts as not failed; only statuses 3 and 4 fail.
        return (status != null) && ((3 == status) || (4 == status));
    }

    /**
     * Fades the dashboard out over one second, then hides the spinner, icon and dial face and
     * starts stage 2.
     */
    private void showFailureResult() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiIconText.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                alphaAnimation.setDuration(1000L);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        safetyCheckView.setVisibility(View.GONE);
                        wifiIconText.setVisibility(View.GONE);
                        dashBgImage.setVisibility(View.GONE);
                        startPingPhase();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                dashboardView.startAnimation(alphaAnimation);
            }
        });
    }

    /**
     * Starts stage 2 by fading in the strength panel. Once it is visible the signal row is
     * revealed and given its stored status; the rest of the stage is driven by the ping view's
     * callbacks.
     */
    private void startPingPhase() {
        stage = 2;
        strengthTestLayout.setVisibility(View.VISIBLE);
        packetLossDetected = false;
        processingItemText.setText(R.string.scan_wifi_title3);
        // DEVICES has no result of its own in this page, so it is marked passed here. When
        // ItemResultRunnable reaches its row, it is posted at once instead of waiting.
        itemStatus.put(NetworkTask.TaskType.DEVICES, 2);
        pingTestView.setAnimationCallback(new PingTestView.AnimationCallback()
        {
            @Override
            public void onFirstPhaseEnd() {
                pingTestView.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        if (pingTestView != null)
                        {
                            // If the loss result is still pending (1) the flag is set and
                            // postItemResult plays the result later; otherwise it plays now.
                            int packetLossStatus = itemStatus.get(NetworkTask.TaskType.PACKET_LOSS);
                            if (packetLossStatus == 1) {
                                packetLossDetected = true;
                            } else {
                                updatePacketLossResult();
                            }
                        }
                    }
                }, 400L);
            }

            @Override
            public void onAnimationEnd() {
                hideStrengthTest();
            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                pingTestView.startFadeIn();
                scanInfoLayout.addNextItem();
                stepStartTime = System.currentTimeMillis();
                // The row shows as passed only when the stored status is 2, so a reading not yet
                // in when this runs is shown as not passed.
                postItemResult(NetworkTask.TaskType.SIGNAL_STRENGTH, itemStatus.get(NetworkTask.TaskType.SIGNAL_STRENGTH));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        strengthTestLayout.startAnimation(alphaAnimation);
    }

    /**
     * A passed packet-loss item plays the reverse animation with the good-quality text. Any other
     * status plays the sweep and hides the text.
     */
    private void updatePacketLossResult() {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                int packetLossStatus = itemStatus.get(NetworkTask.TaskType.PACKET_LOSS);
                if (packetLossStatus == 2) {
                    pingTestView.startReverse();
                    strengthResultText.setText(R.string.scan_wifi_quality_result_good);
                    strengthResultText.setVisibility(View.VISIBLE);
                } else {
                    pingTestView.startSweep();
                    strengthResultText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fades the strength panel out; then quick mode reports straight away, and the other modes go
     * on to the gauge.
     */
    private void hideStrengthTest()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                alphaAnimation.setDuration(1000L);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        strengthTestLayout.setVisibility(View.GONE);
                        strengthResultText.setVisibility(View.GONE);
                        if (isQuickMode()) {
                            reportResult();
                        } else {
                            showSpeedGauge();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                strengthTestLayout.startAnimation(alphaAnimation);
            }
        });
    }

    /**
     * Starts stage 3: the gauge is sized to dashSize and the full dial face is faded in from 0.3
     * alpha. The digits begin pulsing and measuring starts once the fade ends.
     */
    private void showSpeedGauge() {
        stage = 3;
        ViewGroup.LayoutParams layoutParams = speedProgressView.getLayoutParams();
        if (layoutParams == null)
        {
            layoutParams = new RelativeLayout.LayoutParams(dashSize, dashSize);
            ((RelativeLayout.LayoutParams)layoutParams).addRule(13, -1);
        }
        else {
            layoutParams.width = dashSize;
        }
        speedProgressView.setLayoutParams(layoutParams);
        speedProgressView.setVisibility(View.VISIBLE);
        speedDigitText.setVisibility(View.VISIBLE);
        speedUnitText.setVisibility(View.VISIBLE);
        processingItemText.setText(R.string.scan_wifi_title2);
        dashBgImage.setVisibility(View.VISIBLE);
        Bitmap bitmap = decodeScaledBitmap(R.drawable.wifi_speedo_face, dashSize);
        if (bitmap != null) {
            dashBgImage.setImageBitmap(bitmap);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                speedDigitText.startAnimation(pulseAnimation);
                startSpeedMeasurement();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        dashBgImage.startAnimation(alphaAnimation);
    }

    private void startSpeedMeasurement() {
        // Full mode skipped the earlier rows, so the checklist index jumps ahead. It is set to 7
        // of 10 rows when connectionType is 1, or 5 of 7 otherwise, before the next row is
        // revealed.
        if (isFullMode())
        {
            if (connectionType == 1) {
                scanInfoLayout.setCurrentIndex(dataItems.size() - 3);
            } else {
                scanInfoLayout.setCurrentIndex(dataItems.size() - 2);
            }
        }
        scanInfoLayout.addNextItem();

        final int duration;
        if (connectionType == 1) {
            duration = CloudConfig.getIntValue(9, "cloud_recommend_config", "custom_wifi_speed_test_duration_wifi", 15000);
        }
        else { duration = CloudConfig.getIntValue(9, "cloud_recommend_config", "custom_wifi_speed_test_duration_mobile", 7000);
        }
        final WifiSpeedMonitor monitor = WifiSpeedMonitor.getInstance(ContextHolder.getContext());
        // The monitor is stopped and restarted for the same duration the gauge will run, on its
        // own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                monitor.stopMonitor();
                monitor.startMonitor(duration);
            }
        }, "WifiSpeedTestPage:WifiSpeedTestThread").start();
        // The gauge animation starts one second after the monitor is launched.
        speedProgressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                speedTestRunner.setDuration(duration);
                speedTestRunner.start();
            }
        }, 1000L);
        // Two seconds in, the speed row (index 8 of 10, or 6 of 7) is marked passed whatever the
        // measured speed.
        speedProgressView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (connectionType == 1) {
                    scanInfoLayout.setItemStatus(dataItems.size() - 2, WiFiScanInfoLayout.ItemStatus.PASS);
                } else {
                    scanInfoLayout.setItemStatus(dataItems.size() - 1, WiFiScanInfoLayout.ItemStatus.PASS);
                }
            }
        }, 2000L);
    }

    /**
     * Math.max keeps the highest value seen, so a lower final sample never lowers a peak.
     */
    private void updatePeakSpeeds() {
        WifiSpeedMonitor monitor = WifiSpeedMonitor.getInstance(ContextHolder.getContext());
        peakDownloadSpeed = Math.max(peakDownloadSpeed, monitor.getDownSpeed());
        peakUploadSpeed = Math.max(peakUploadSpeed, monitor.getUpSpeed());
    }

    private void fadeOutSpeedView(Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setAnimationListener(listener);
        scanScreenView.startAnimation(alphaAnimation);
    }

    /**
     * Results that arrive after the timeout are dropped, because the timeout has already handled
     * the scan as failed.
     */
    private void onScanItemDone(NetworkCheck check) {
        if (!timedOut) {
            handleScanResult(check, false);
        }
    }

    /**
     * Queues the result of one item for display. Only the row now on screen accepts it; a result
     * for a later row stays in itemStatus and ItemResultRunnable posts it when that row is
     * reached.
     */
    private void postItemResult(final NetworkTask.TaskType taskType, final int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (testItems.indexOf(taskType) != currentTestIndex) {
                    return;
                }
                // Outside stage 2, signal, latency and loss results are held back; stage 2 shows
                // them.
                if ((stage != 2) && (isMeasuredItem(taskType))) {
                    return;
                }
                // Plays the deferred packet-loss animation when the ping view finished its first
                // phase before this result came in.
                if ((stage == 2) && (taskType.equals(NetworkTask.TaskType.PACKET_LOSS)) && (packetLossDetected)) {
                    updatePacketLossResult();
                }

                boolean passed = status == 2;

                // each item stays visible for at least half a second
                long elapsed = System.currentTimeMillis() - stepStartTime;
                if (elapsed < 500L) {
                    // For example, a result 200 ms after the row appeared is shown 300 ms later;
                    // one after 700 ms is posted at once.
                    timeoutHandler.postDelayed(new ItemResultRunnable(currentTestIndex, passed), 500L - elapsed);
                }
                else
                    timeoutHandler.post(new ItemResultRunnable(currentTestIndex, passed));
            }
        });
    }

    /**
     * Items whose pass or fail comes from comparing a reading with a threshold rather than from
     * the scanner's status.
     */
    private static boolean isMeasuredItem(NetworkTask.TaskType taskType) {
        return (taskType.equals(NetworkTask.TaskType.PACKET_LOSS)) || (taskType.equals(NetworkTask.TaskType.PING_LATENCY)) || (taskType.equals(NetworkTask.TaskType.SIGNAL_STRENGTH));
    }

    /**
     * Turns a reading into a status of 2 (pass) or 3 (fail). A null bundle or an unmeasured type
     * leaves the status unchanged.
     */
    private void updateItemStatus(NetworkTask.TaskType taskType, ResultBundle resultBundle) {
        if ((taskType.equals(NetworkTask.TaskType.PING_LATENCY)) && (resultBundle != null)) {
            LatencyMetrics metrics = (LatencyMetrics)resultBundle.getObject(taskType.toString());
            if (metrics != null) {
                // If the bundle has no metrics, the last latency is kept (0 after beginSpeedTest)
                // and is still compared.
                pingLatency = metrics.getLatency();
            }

            if (pingLatency > pingThreshold) {
                itemStatus.put(taskType, Integer.valueOf(3));
            } else {
                itemStatus.put(taskType, Integer.valueOf(2));
            }
        }
        else if ((taskType.equals(NetworkTask.TaskType.PACKET_LOSS)) && (resultBundle != null)) {
            // The loss fraction becomes a whole percent, truncated: 0.059 → 5, which passes a
            // threshold of 5.
            packetLoss = (int)(resultBundle.getDouble(NetworkTask.TaskType.PACKET_LOSS.toString()) * 100.0D);
            if (packetLoss > packetLossThreshold) {
                itemStatus.put(taskType, Integer.valueOf(3));
            } else {
                itemStatus.put(taskType, Integer.valueOf(2));
            }
        }
        else if ((taskType.equals(NetworkTask.TaskType.SIGNAL_STRENGTH)) && (resultBundle != null)) {
            // For this network type the signal always passes and no reading is stored.
            if (NetworkUtils.isNetworkTypeEight(connectionType)) {
                itemStatus.put(taskType, Integer.valueOf(2));
            }

            else
            {
                signalStrength = resultBundle.getInt(NetworkTask.TaskType.SIGNAL_STRENGTH.toString());
                // The reading passes when it is at or above the threshold; with a threshold of
                // -70, a reading of -65 passes and -75 fails.
                if (signalStrength >= signalThreshold) {
                    itemStatus.put(taskType, Integer.valueOf(2));
                } else {
                    itemStatus.put(taskType, Integer.valueOf(3));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {}
    @Override
    public void pauseScanning() {}
    @Override
    public void onCancel() {}
    /**
     * Handles the scan timeout on the page's handler. It holds the page weakly, so a queued
     * message does nothing once the page has been collected.
     */
    private static class TimeoutHandler extends Handler
    {
        private WeakReference<WifiSpeedTestPage> pageRef;

        public TimeoutHandler(WifiSpeedTestPage page)
        {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    WifiSpeedTestPage page = pageRef.get();
                    if (page != null)
                    {
                        page.timedOut = true;
                        // An empty check with fromTimeout true saves no SSID; checkCompletion then
                        // sees timedOut and reports through the risk callback.
                        page.handleScanResult(new NetworkCheck(), true);
                        page.checkCompletion();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Receives the finished scan and forwards it to the page, if the page is still reachable.
     */
    private static class ScanFinishListener implements ScanManager.ResultCallback
    {
        private WeakReference<WifiSpeedTestPage> pageRef;

        ScanFinishListener(WifiSpeedTestPage page)
        {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void onResult(NetworkCheck check)
        {
            WifiSpeedTestPage page = pageRef.get();
            if (page != null) {
                page.onScanItemDone(check);
            }
        }
    }

    /**
     * Receives each item's result. A pending status (1) is ignored, measured items get a threshold
     * verdict, and any other item stores the status as given. The stored value is then posted.
     */
    private static class ScanItemListener implements CheckCallback
    {
        private WeakReference<WifiSpeedTestPage> pageRef;

        ScanItemListener(WifiSpeedTestPage page)
        {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void onCheckDone(NetworkTask.TaskType taskType, int status, ResultBundle resultBundle)
        {
            WifiSpeedTestPage page = pageRef.get();
            if ((page == null) || (status == 1)) {
                return;
            }
            if (isMeasuredItem(taskType)) {
                page.updateItemStatus(taskType, resultBundle);
            } else {
                page.itemStatus.put(taskType, Integer.valueOf(status));
            }
            page.postItemResult(taskType, page.itemStatus.get(taskType));
        }
    }

    /**
     * Marks one row passed or failed, then advances to the next row. Posts that row's result right
     * away if it is already known.
     */
    private class ItemResultRunnable
            implements Runnable
    {
        private int index;
        private boolean passed;

        public ItemResultRunnable(int index, boolean passed)
        {
            this.index = index;
            this.passed = passed;
        }

        @Override
        public void run()
        {
            if (!isRunning()) {
                return;
            }
            // A second runnable queued for the same row arrives after the index has moved on and
            // is dropped, so no row is advanced twice.
            if (index < currentTestIndex) {
                return;
            }

            WiFiScanInfoLayout.ItemStatus status;
            if (passed) {
                status = WiFiScanInfoLayout.ItemStatus.PASS;
            }
            else {
                status = WiFiScanInfoLayout.ItemStatus.FAIL;
            }

            scanInfoLayout.setItemStatus(index, status);
            currentTestIndex += 1;
            // After the last item no new row is revealed; in stage 2 the ping view's end callback
            // takes the flow on from here.
            if (currentTestIndex >= testItems.size()) {
                return;
            }
            // Outside stage 2, reaching the signal row (index 4 when connectionType is 1, else 2)
            // ends stage 1 instead of revealing it.
            if ((stage != 2) && (currentTestIndex == testItems.indexOf(NetworkTask.TaskType.SIGNAL_STRENGTH))) {
                checkCompletion();
                return;
            }

            scanInfoLayout.addNextItem();
            stepStartTime = System.currentTimeMillis();
            NetworkTask.TaskType taskType = testItems.get(currentTestIndex);
            int currentStatus = itemStatus.get(taskType);
            // A still-pending item waits; its result comes later through ScanItemListener and
            // postItemResult.
            if (currentStatus == 1) {
                return;
            }
            postItemResult(taskType, itemStatus.get(taskType));
        }
    }
}
