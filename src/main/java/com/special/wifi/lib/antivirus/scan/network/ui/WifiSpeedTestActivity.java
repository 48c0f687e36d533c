/*
 * Runs a Wi-Fi speed or safety test and then shows its result. onCreate reads enter_from and
 * page_type from the intent and builds the speed test step (page 1) and the result presenter (page
 * 2). It then starts page 1, either directly or after a mobile-data confirmation dialog. The steps
 * report back through SpeedCallback. onRiskUpdate passes the three risk flags to the presenter and
 * switches to page 2. onSpeedUpdate formats the max speed, stores a new mobile best, and then
 * either opens the optimize page and finishes (page type 9) or inflates the result view. setPage
 * always stops the outgoing step before it starts the incoming one.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.wifi.R;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.dialog.PopupManager;
import com.special.connector.result.IResultProvider;
import com.special.utils.DateUtils;
import com.special.utils.ScreenUtils;
import com.special.utils.NetworkUtils;
import com.special.utils.Strings;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;
import com.special.wifi.antivirus.compat.IntentSafety;
import com.special.wifi.antivirus.ui.VaultDialog;
import com.special.wifi.common.ui.ActivityStack;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.lib.antivirus.boot.AntivirusBootstrap;
import com.special.wifi.lib.antivirus.notification.NotificationHelper;
import com.special.wifi.lib.antivirus.protection.RealTimeProtection;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.WifiScanCounter;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.report.TextShowReport;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.view.AppleTextView;
import com.special.wifi.lib.antivirus.view.ScanScreenView;
import com.special.wifi.route.WifiNavigator;
import com.special.wifi.config.WifiPrefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/wifi/WifiSpeedTestActivity")
public class WifiSpeedTestActivity extends KsBaseActivity implements View.OnClickListener, SelectionListener {
    public static final String TAG = "WifiSpeedTestActivity";

    private AppleTextView titleText;
    /**
     * Holds both steps so that onDestroy and onBackPressed can reach each of them.
     */
    private final List<BaseScanStep> mPages = new ArrayList<BaseScanStep>();
    /**
     * -1 means no step is current yet, so the first setPage(1) has no step to stop.
     */
    private int mCurrentPage = -1;
    private int mLastPage = -1;
    private WifiSpeedTestPage mSpeedTestPage;
    private WifiResultPresenter mResultPage;
    /**
     * The formatted max speed from the last speed update; it is sent to the boost page as
     * max_speed.
     */
    private String mSpeedText;
    private String mQualityText;
    /**
     * Calendar objects created in onCreate and reused by checkAndSaveSpeed to compute the day
     * difference.
     */
    private Calendar mNowCadr;
    private Calendar mBeforeCadr;
    private ScanScreenView scanScreen;
    /**
     * The dialog's continue button sets this before dismissing, so the dismiss listener does not
     * finish the activity.
     */
    private boolean continueConfirmed = false;
    /**
     * The entry source from enter_from. 603 enables the scan counter, the notification id and the
     * splash screen on back; 1 selects the splash screen in handleBack.
     */
    private int mFrom = 0;
    private String mResultText;
    private ScanScreenView parentLayout;

    /**
     * Comes from page_type: 2 is the speed test, 1 is the safe check, 9 opens the optimize page
     * when the test ends, and any other value shows the virus update title.
     */
    private int mExtra = 9;
    private RelativeLayout titleLayout;

    private int mWifiType = 0;
    /**
     * Read from the intent only when enter_from is 603; -1 means there is no notification.
     */
    private int mNotifyId = -1;
    private NewRpResultView resultView;
    private ViewStub resultStub;

    private View mHelpView = null;

    /**
     * The result style passed to the result service and to shareResult: 9 for the speed test, 8
     * for the safe check, 11 otherwise.
     */
    private int mResultStyle = 11;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_txt:
                handleBack();
                break;
        }
    }

    /**
     * When a help view is present, it opens the splash screen (enter_from 1) or home and then
     * finishes every activity in the stack; otherwise it finishes only this one.
     */
    private void handleBack() {
        if (mHelpView != null) {
                if (mFrom == 1) {
                    WifiNavigator.openSplashWithoutLauncher(this);
                } else {
                    WifiNavigator.openHome();
                }
            onScanFinished();
            ActivityStack.finishAll();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After handleBack, the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isActivityGone() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replacing the intent makes every getIntExtra below fall back to its default: enter_from
        // 0, page_type 9, notify id -1.
        if (!IntentSafety.canReadParcelableExtras(getIntent())) {
            // clean unsafe status
            setIntent(new Intent());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_scan_layout_wifi_speed_test_root);
        TextShowReport.report((byte) 1);
        mNowCadr = Calendar.getInstance();
        mBeforeCadr = Calendar.getInstance();
        Intent intent = getIntent();
        mFrom = intent.getIntExtra("enter_from", 0);
        mExtra = intent.getIntExtra("page_type", 9);
        // The network type is passed to both steps; it also decides whether the mobile-data dialog
        // appears and whether speeds are saved.
        mWifiType = NetworkUtils.getNetworkType(this);
        // The counter started here is stopped in onSpeedResult.
        if (603 == mFrom) {
            if (NetworkUtils.isWifiType(mWifiType)) {
                WifiScanCounter.getInstance().start();
            }
            mNotifyId = intent.getIntExtra("speed_test_notify_id", -1);
        }

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        SpeedCallback speedCallback = new SpeedCallback() {

            @Override
            public void onRiskUpdate(boolean onlyOpen, boolean unathenticated, boolean loggedOn) {
                if (isActivityGone()){
                    return;
                }
                if(mResultPage!=null){
                    if (onlyOpen || unathenticated){
                        titleLayout.setBackgroundResource(R.color.intl_backgroud_color_risk_grad_edge);
                    }else if (loggedOn){
                        titleLayout.setBackgroundResource(R.color.intl_backgroud_color_danger_grad_edge);
                    }else{
                        titleLayout.setBackgroundResource(R.color.cms_common_safe_start_color);
                    }
                    // The flags are stored before the page switch, so the presenter's start reads
                    // the new values.
                    mResultPage.setState(onlyOpen, unathenticated, loggedOn);
                }
                // runOnUiThread runs the switch to the result step right away when already on the
                // UI thread, and posts it otherwise.
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        onSelected(2);

                    }
                });

            }

            @Override
            public void onSpeedUpdate(final long speed, final long maxSpeed, final boolean isNull,
                                      final int progress, final double averageSpeed, final int median, final int missRate, final boolean hasBackdoor,
                                      final String networkName, final int networkType, final String networkTypeStr, final boolean phoneNetworkSupported, final String speedTestMethod) {
                // Updates that arrive after the activity is finishing or destroyed are dropped.
                if (isActivityGone()){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only slow mobile networks record a best speed in preferences.
                        if (NetworkUtils.isSlowMobileType(mWifiType)) {
                            checkAndSaveSpeed(speed);
                        }
                        // For page type 9 this ends the activity; for other types it builds the
                        // result view.
                        onSpeedResult(speed, maxSpeed, isNull, progress, averageSpeed, median, missRate, hasBackdoor, networkName, networkType, networkTypeStr, phoneNetworkSupported, speedTestMethod);
                    }
                });
            }
        };
        titleText = (AppleTextView) findViewById(R.id.custom_title_txt);
        parentLayout = (ScanScreenView) findViewById(R.id.layout_parent);
        resultStub = (ViewStub) findViewById(R.id.new_result);
        if (titleText != null) {
            // page type 2: speed test, 1: safe check, otherwise: virus update
            if(2 == mExtra){
                titleText.setTexts(getString(R.string.wifi_speed_test_title),getResources().getString(R.string.pm_result_title_now));
                mResultStyle = 9;
            }else if (1 == mExtra) {
                titleText.setTexts(getString(R.string.wifi_safe_check_title),getResources().getString(R.string.pm_result_title_now));
                mResultStyle = 8;
            } else {
                titleText.setTexts(getString(R.string.virus_update_title),getResources().getString(R.string.pm_result_title_now));
                mResultStyle = 11;
            }
            titleText.setOnClickListener(this);
        }

        scanScreen = (ScanScreenView) findViewById(R.id.layout_parent);
        scanScreen.computeCenter(0.0F, ScreenUtils.dpToPx(asContext(), 26.0F));
        mSpeedTestPage = new WifiSpeedTestPage(this, this, speedCallback,mWifiType);
        // The network type is given as the presenter's page argument, so the URL holder shows only
        // when that type equals 1.
        mResultPage = new WifiResultPresenter(this, this,mWifiType);
        mSpeedTestPage.setRequestCode(mFrom);
        mSpeedTestPage.setTestMode(mExtra);
        mResultPage.setRequestCode(mFrom);
        mPages.add(mSpeedTestPage);
        mPages.add(mResultPage);
        // Resets the risky Wi-Fi notification skip count each time the test screen is created.
        WifiPrefs.getInstance().setRiskyWifiNotificationSkipCount(0);
        // Only the notification entry (enter_from 603) sets mNotifyId. On a slow mobile network,
        // the user must then confirm data use before the test starts.
        if (mNotifyId != -1) {
            if (NetworkUtils.isSlowMobileType(mWifiType)) {
                final VaultDialog vaultDialog = new VaultDialog(this);
                vaultDialog.setTitleRes(R.string.intl_mobile_network_data_usage_wifi_to_3g_title);
                vaultDialog.setMessage(getString(R.string.intl_mobile_network_data_usage_wifi_to_3g_subtitle));
                vaultDialog.setOkButton(getString(R.string.intl_menu_clean_dialog_btn_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before dismiss, because dismissing fires the dismiss listener, which
                        // checks this flag.
                        continueConfirmed = true;
                        onSelected(1);
                        vaultDialog.dismiss();
                    }
                }, 1);
                vaultDialog.setCancelButton(getString(R.string.intl_general_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vaultDialog.dismiss();
                        finish();
                    }
                }, 0);
                // Cancel, an outside touch, or any other dismissal without continue closes the
                // activity.
                vaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!continueConfirmed) {
                            finish();
                        }
                    }
                });
                vaultDialog.setOutsideTouchCancel(true);
                vaultDialog.show();
            } else {
                onSelected(1);
            }
        } else{
            onSelected(1);
        }
        AntivirusBootstrap.start();
        refreshStatus();
        ScanServiceProxy.reset();
        // Page type 9 goes to the optimize page instead, so the result service is asked only for
        // the other types.
        if(9!=mExtra){
            openResultPage();
        }
        PopupManager.markShown(6);
    }

    private void openResultPage(){
        // Looks up the result service by its ARouter path and hands it the style chosen above.
        IResultProvider resultProvider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        resultProvider.showResultType(mResultStyle);
    }



    private void openOptPage() {
        // Opens the boost page when the network is available and the router action page otherwise;
        // need_boost is copied from the incoming intent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, WiFiBoostActivity.class);
            intent.putExtra("need_boost", getIntent().getBooleanExtra("need_boost", false));
            intent.putExtra("from", 3);
            intent.putExtra("ssid", WifiUtils.getConnectedSsid(ContextHolder.getContext()));
            intent.putExtra("enter_from", mFrom);
            intent.putExtra("max_speed", mSpeedText);
            ActivityLauncher.startActivity(this, intent);
        } else {
            openRouterPage(mFrom);
        }

        // After five or more ignored optimize notifications, real-time protection is turned on.
        if (WifiPrefs.getInstance().getWifiOptimizeNotifyIgnoreCount() >= 5) {
            RealTimeProtection.applyProtection(true);
        }
    }

    private void openRouterPage(int fromKey) {
        Intent intent = new Intent(WifiSpeedTestActivity.this, WifiActionRouterActivity.class);
        intent.putExtra("enter_from", fromKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(this, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentSafety.canReadStringExtras(intent);
        // Uses the notification id read in onCreate; it is not re-read from the new intent.
        cancelNotification();
        setIntent(intent);
        // Without force, this does nothing when the speed test step is already current.
        onSelected(1);
        refreshStatus();
    }


    private void cancelNotification() {
        if (mNotifyId != -1) {
            NotificationHelper.getInstance().cancel(mNotifyId);
        }
    }

    private void refreshStatus() {
        setStatusColor(ColorResources.getSafeColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets each step release what it holds; the result presenter drops its screen view.
        for (BaseScanStep page : mPages) {
            page.pauseScanning();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records that the speed test screen was entered, each time the activity stops.
        WifiPrefs.getInstance().markSpeedTestEntered();
    }

    @Override
    public void onBackPressed() {
        // Every step is cancelled before finishing. The zero transition turns off the exit
        // animation, and the 603 entry reopens the splash screen.
        for (BaseScanStep page : mPages) {
            page.onCancel();
        }

        finish();
        overridePendingTransition(0, 0);
        if (mFrom == 603) {
            WifiNavigator.openSplashWithoutLauncher(this);
        }
    }

    @Override
    public void onSelected(int pageTag) {
        setPage(pageTag, false);
    }

    /**
     * Example: the first setPage(1) finds mCurrentPage at -1, so nothing is stopped and step 1
     * starts. A later setPage(2) stops step 1 and starts step 2. isForce restarts the page that is
     * already current.
     */
    public void setPage(int pageTag, boolean isForce) {
        if (pageTag == mCurrentPage && !isForce) {
            return;
        }

        mLastPage = mCurrentPage;
        mCurrentPage = pageTag;
        final BaseScanStep from = getPresenterForPage(mLastPage);
        final BaseScanStep to = getPresenterForPage(mCurrentPage);
        if (null != from)
            from.stop();
        if (to != null)
            to.start2();
    }

    public BaseScanStep getCurrentPage() {
        return getPresenterForPage(mCurrentPage);
    }

    public BaseScanStep getPresenterForPage(int tag) {
        // 1: speed test page, 2: result page
        switch (tag) {
            case 1:
                return mSpeedTestPage;
            case 2:
                return mResultPage;
            default:
                return null;
        }
    }


    private void shareResult() {
        // Sends the title text, result text and style to the result page; called when the result
        // view's wave animation finishes.
        WifiNavigator.openResultPage(this,titleText.getText().toString(),mResultText,getResources().getString(R.string.reuslt_third_text),mFrom,mResultStyle);
    }

    /**
     * Picks the largest unit the value reaches and formats it with one decimal. For example, 1536
     * gives 1.5 KB/s, 1572864 gives 1.5 MB/s, and exactly 1024 gives 1.0 KB/s. Below 1024 the raw
     * integer is used (512 B/s), and zero or a negative value gives " 0B/s" with a leading space.
     */
    public static String formatSpeed(long speed) {
        StringBuffer speedBuffer = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        // 1024*1024*1024 is 1073741824, which still fits in an int.
        if (speed >= (1024 * 1024 * 1024)) {
            speedBuffer.append(decimalFormat.format((double) speed / (1024 * 1024 * 1024)));
            speedBuffer.append(" GB/s");

        }else if (speed >= (1024 * 1024)) {
            speedBuffer.append(decimalFormat.format((double) speed / (1024 * 1024)));
            speedBuffer.append(" MB/s");
        } else if (speed >= 1024) {
            speedBuffer.append(decimalFormat.format((double) speed / 1024));
            speedBuffer.append(" KB/s");
        } else if (speed < 1024) {
            if (speed <= 0) {
                speedBuffer.append(" 0B/s");
            } else {
                speedBuffer.append((int) speed);
                speedBuffer.append(" B/s");
            }
        }
        return speedBuffer.toString();
    }

    private void onSpeedResult(final long speed, final long maxSpeed, final boolean hasBackdoor, final int progress, final double averageSpeed, final int median, final int missRate,
                               final boolean isOnlyOpen, final String networkName, final int networkType, final String networkTypeStr, final boolean phoneNetworkSupported, final String speedTestMethod) {
        // The max speed, not the current one, is what the result text and the boost page show.
        mSpeedText = formatSpeed(maxSpeed);
        // A blank test method falls back to the good-quality string.
        mQualityText = Strings.isBlank(speedTestMethod)? getResources().getString(R.string.scan_wifi_quality_result_good):speedTestMethod;
            // Page type 9 hands off to the optimize page and stops the counter before finishing,
            // so no result view is built.
            if (9 == mExtra) {
                openOptPage();
                WifiScanCounter.getInstance().stop();
                finish();
                return;
            }
            // Type 2 shows the speed and type 1 shows the quality; other types keep the previous
            // mResultText.
            if(2 == mExtra){
                  mResultText = getResources().getString(R.string.reuslt_primary_text,mSpeedText);
            }else if (1 == mExtra){
                    mResultText = getResources().getString(R.string.reuslt_safe_check_text,mQualityText);
            }
            showResultView();
            WifiScanCounter.getInstance().stop();
    }



    /**
     * Implemented in onCreate and handed to the speed test step, which reports progress and risk
     * through it.
     */
    public interface SpeedCallback {
        void onSpeedUpdate(long speed, long maxSpeed, boolean hasBackdoor, int progress, double averageSpeed, int median,
                           int missRate, boolean isOnlyOpen, String networkName, int networkType, String networkTypeStr, boolean phoneNetworkSupported, String speedTestMethod);

        void onRiskUpdate(boolean onlyOpen, boolean unathenticated, boolean loggedOn);
    }

    /**
     * A cached best counts only for 7 days. If 5 MB/s was stored 3 days ago, a 4 MB/s result is
     * not saved. If it was stored 10 days ago, cacheSpeed stays 0 and any positive speed replaces
     * it.
     */
    public void checkAndSaveSpeed(long currentSpeed) {
        long cacheSpeed = 0;
        JSONObject cached = WifiPrefs.getInstance().getMobileMaxSpeedTestValue();
        if (cached != null) {
            long cacheTime = cached.optLong("time");
            mNowCadr.setTimeInMillis(System.currentTimeMillis());
            mBeforeCadr.setTimeInMillis(cacheTime);
            int day = DateUtils.getDayDifference(mBeforeCadr, mNowCadr);
            if (day <= 7) {
                cacheSpeed = cached.optLong("speed");
            }
        }
        if (currentSpeed > cacheSpeed) {
            saveSpeed(currentSpeed);
        }
    }

    private void saveSpeed(long speed) {
        // Stores the time together with the speed so checkAndSaveSpeed can age the record out; a
        // JSON error only logs and saves nothing.
        JSONObject record = new JSONObject();
        try {
            record.put("time", System.currentTimeMillis());
            record.put("speed", speed);
            WifiPrefs.getInstance().setMobileMaxSpeedTestValue(record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to whichever step setPage made current.
        getCurrentPage().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A ViewStub can be inflated only once, so the stub is dropped after its first inflate.
     */
    private void showResultView() {
            // resultStub is set to null after the first inflate, so later results reuse the view
            // that is already inflated.
            if (resultStub != null) {
                resultStub.inflate();
                resultStub.setVisibility(View.VISIBLE);
                resultStub = null;
            }
            ResultInfo resultInfo = new ResultInfo();
            // The result view always gets style 11 and no animation, whatever mResultStyle is.
            resultInfo.style = 11;
            resultInfo.subtitle = "完成";
            resultInfo.title = mResultText;
            resultInfo.animate = false;

            resultView = (NewRpResultView) findViewById(R.id.result_layout_new);
            resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {

                @Override
                public void onWaveFinished() {
                   shareResult();
                }
            });
            // Removes itself on the first layout pass, so the animation plays once, after the view
            // has a size.
            resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    resultView.playAnimation();
                }
            });
            // When the progress circle finishes, the animator switches to its second child and the
            // pulse starts.
            resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
                @Override
                public void onFinished() {
                    resultView.circleAnimator.setDisplayedChild(1);
                    resultView.pulseDrawable.start();
                }
            });
            resultView.showResult(resultInfo);
    }

    private void onScanFinished() {

    }

}
