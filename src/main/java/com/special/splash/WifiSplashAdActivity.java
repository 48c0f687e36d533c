/*
 * Runs the launch screen and decides where the user goes next. onCreate first checks whether this
 * launch should run at all, then reads an optional follow-up intent and inflates the layout. After
 * that it shows the privacy layout, goes straight home, or starts an ad load with a timeout. The
 * ad path picks a platform code from SplashAdConfig and shows the matching container, while
 * timeoutRunnable and jumpRunnable end in jumpToHome unless adShown is set. jumpToHome navigates
 * at most once, guarded by homeLaunched, and onDestroy drops pending timeout callbacks and clears
 * the AdSdkBridge handle.
 */
package com.special.splash;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.platform.AggregationSwitch;
import com.cmcm.ad.third_ad.baidu.BaiduAdCallback;
import com.cmcm.ad.third_ad.baidu.BaiduSplashAd;
import com.cmcm.ad.third_ad.core.AdSdkHandle;
import com.cmcm.ad.third_ad.core.AdSdkBridge;
import com.cmcm.ad.third_ad.loader.ErrorCallback;
import com.cmcm.ad.third_ad.loader.SplashAdLoader;
import com.special.base.activity.BaseActivity;
import com.special.base.application.BaseApplication;
import com.special.base.report.PageReporter;
import com.special.common.break_animation.ProductIdReader;
import com.special.common.prefs.AppPrefs;
import com.special.connector.assistant.IAssistantProvider;
import com.special.device.OemAdGate;
import com.special.splash.logic.SplashAdConfig;
import com.special.splash.logic.SplashController;
import com.special.splash.prefs.SplashPrefs;
import com.special.splash.stats.SplashStatsReport;
import com.special.splash.view.SplashDefLayout;
import com.special.splash.view.SplashView;
import com.special.utils.DeviceInfo;
import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * Registered with ARouter under this path, so other modules start the splash by route rather than
 * by class.
 */
@Route(path = "/splash/SplashActivity")
public class WifiSplashAdActivity extends BaseActivity {
    private static final String TAG = "SplashAdActivity";
    View rootView;
    private FrameLayout thirdAdContainer;
    private FrameLayout gdtContainer;
    private FrameLayout ttContainer;
    private FrameLayout baiduContainer;
    private RelativeLayout adLayout;
    private RelativeLayout logoLayout;
    private Intent nextIntent;

    private RelativeLayout adContentLayout;
    private RelativeLayout appNameLayout;
    private LinearLayout thirdAdBottomLayout;

    /**
     * Read from the launching intent's "mHomePageType" extra inside jumpToHome; a non-zero value
     * is forwarded to the home route as "tab_type".
     */
    int homePageType;

    /**
     * Volatile flag set by timeoutRunnable; the third-party ad error callback reads it to choose
     * between the timeout report and the error report.
     */
    private volatile boolean isTimeOut = false;
    /**
     * Defaults to 1; checkTaskRoot sets it to 2 when the activity is not the task root, and every
     * stats report carries it.
     */
    private int requestType = 1;
    private int requestSource = 1;
    /**
     * Back, resume, timeout and ad errors can each reach jumpToHome, and this flag limits them to
     * a single navigation.
     */
    private boolean homeLaunched = false;

    private boolean isResumed = false;
    /**
     * When true, onResume sends the user home; onCreate resets it to false before the splash flow
     * starts.
     */
    private boolean shouldFinishOnResume = false;
    private long createTime = 0;

    /**
     * Stays true unless checkTaskRoot finishes early; onDestroy records a shown splash only while
     * it is true.
     */
    private boolean shouldStopAd = true;

    private View defLayoutView = null;

    private int adPlatform;
    /**
     * While true, both timeoutRunnable and jumpRunnable return without navigating.
     */
    private volatile boolean adShown;

    /**
     * Set when a platform load starts and used to compute the elapsed time in the timeout-case
     * error report.
     */
    private long adStartTime;
    private long adFetchTime;

    TimeoutHandler timeoutHandler;

    /**
     * Handed to AdSdkBridge in showCmAd and replaced with null in onDestroy.
     */
    private AdSdkHandle adCallback = new AdSdkHandle() {

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkTaskRoot may call finish(), and the isFinishing check below then skips all
        // remaining setup.
        checkTaskRoot();
        if (isFinishing()) {
            return;
        }

        PageReporter.getInstance().report(100, 0);

        createTime = System.currentTimeMillis();

        // Must run before loadSplashFlow, which can reach jumpToHome synchronously (ads disabled,
        // no network, fetch error), and jumpToHome prefers nextIntent when it is set.
        readNextIntent();
        setContentView(R.layout.splash_activity_ad_view);
        // initViews looks up every ad view through rootView and does nothing once onDestroy has
        // set it to null.
        rootView = findViewById(R.id.splash_ad_root_view);

        shouldFinishOnResume = false;

        setIconImages();

        loadSplashFlow();

        handleOutSceneIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOutSceneIntent();
    }

    private void handleOutSceneIntent() {
        if (getIntent().getBooleanExtra("isFromOutScene", false)) {
            // ARouter resolves the provider path to a service instance; the null check covers a
            // route that does not resolve.
            IAssistantProvider provider = (IAssistantProvider) ARouter.getInstance().build("/assistant/service").navigation();
            if (provider != null) {
                provider.onOutSceneLaunch();
            }
        }
    }

    private void setIconImages() {
        ((ImageView) findViewById(R.id.splash_ad_image_icon)).setImageResource(R.drawable.splash_ad_banner);
        ((ImageView) findViewById(R.id.splash_third_ad_image_icon)).setImageResource(R.drawable.splash_ad_banner);
    }

    /**
     * Applies only when the activity is not the task root. A launcher tap with no third-party
     * splash due finishes without recording a shown splash; any other case continues with
     * requestType 2.
     */
    private void checkTaskRoot() {
        if (!isTaskRoot()) {
            if (isLauncherIntent() && !SplashController.getInstance().shouldShowThirdSplash()) {
                shouldStopAd = false;
                finish();
                return;
            }
            requestType = 2;
        }
    }

    private boolean isLauncherIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        boolean isMain = Intent.ACTION_MAIN.equals(action);
        boolean isLaucher = intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        return isMain && isLaucher;
    }

    private void loadSplashFlow() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        // While the privacy prompt is pending, no install time is recorded and no ad is requested.
        if (SplashDefLayout.shouldShowPrivacy()) {
            showDefaultLayout();
        } else {
            // The install time is written only when the stored value is still 0, so it keeps the
            // first launch's timestamp.
            if (AppPrefs.getInstance().getAppFirstInstallTime() == 0) {
                appPrefs.setAppFirstInstallTime(System.currentTimeMillis());
            }

            // When the device gate denies ads, jumpRunnable runs at once and the user goes home
            // without any ad request.
            if (!OemAdGate.shouldShowAd()) {
                jumpRunnable.run();
            } else {
                AdDelegate.getAdDelegate().loadAd("700008", 0, 1, null);
                if (isNetworkAvailable()) {
                    // The watchdog is posted before fetchAd, so a fetch that never reports back
                    // still ends at jumpRunnable once the delay passes.
                    int timeout = SplashAdConfig.getLoadWaitTimeWithMargin();
                    LogUtils.info(TAG, "time out:" + timeout);
                    timeoutHandler = new TimeoutHandler(this);
                    postTimeout(timeoutRunnable, timeout);
                    LogUtils.warn(TAG, Thread.currentThread().getName() + ":"
                            + "SplashAdLogic [splashLogic] start fetchAd");
                    SplashStatsReport.report((byte) 1, (byte) 0, (byte) 0,
                            0L, 0L, 0, requestType, requestSource);
                    adStartTime = 0;
                    adFetchTime = 0;
                    // Any Throwable while starting the fetch sends the user home instead of
                    // leaving the splash on screen.
                    try {
                        fetchAd();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        jumpRunnable.run();

                    }
                } else {
                    LogUtils.error(TAG, "SplashAdLogic [splashLogic] not need load splash ad");
                    jumpRunnable.run();

                }

                checkTimeoutHandler();
            }
        }
    }

    private void checkTimeoutHandler() {
        if (timeoutHandler == null) {
        }
    }

    // 显示隐私界面
    private void showDefaultLayout() {
        // A ViewStub inflates only once, so the first call caches the inflated view in
        // defLayoutView and any later call goes home instead.
        if (defLayoutView == null) {
            View view = ((ViewStub) findViewById(R.id.splash_def_view_stub)).inflate();
            defLayoutView = view;
            WeakReference<WifiSplashAdActivity> activityWeakReference = new WeakReference<>(WifiSplashAdActivity.this);
            SplashView layout = (SplashView) view.findViewById(R.id.splash_def_layout_root);
            if (layout == null) {
                jumpToHome();
            }
            layout.setISplashCallback(null);
            layout.onSplashCreate(new Bundle());
        } else {
            jumpToHome();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates it, here the main thread in onCreate; runnables passed to postDelayed run there.
     */
    static class TimeoutHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public TimeoutHandler(Activity activity) {
            super();
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Does nothing when the handler was never created or the runnable is null.
     */
    private void postTimeout(Runnable runnable, long delayMillis) {
        if (timeoutHandler != null && runnable != null) {
            timeoutHandler.postDelayed(runnable, delayMillis);
        }
    }

    private boolean isNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            return false;
        } else {
            return true;
        }
    }

    private void fetchAd() {
        StringBuilder buf = new StringBuilder();
        buf.append("begin fetch:");
        buf.append(System.currentTimeMillis() - createTime);
        LogUtils.error("cm_cn_splash", buf.toString());

        // With the aggregation switch on, only the logo is shown and no platform load starts, so
        // the timeout posted earlier is what ends the splash.
        if (AggregationSwitch.isPlatformSwitchOn()) {
            showLogoOnly();
        } else {
            adPlatform = SplashAdConfig.getCurrentSplashPlatform();
            loadAdByPlatform(adPlatform);
        }
    }

    /**
     * Codes 1 to 4 each send a start report, show their own container and increment the
     * third-party splash count; any other code goes home at once. current and adStartTime are read
     * back to back, so the reported difference is close to 0.
     */
    private void loadAdByPlatform(int platform) {
        long current = System.currentTimeMillis();
        adStartTime = System.currentTimeMillis();
        LogUtils.error(TAG, "platform " + platform);
        switch (platform) {
            case 3:
                SplashStatsReport.report((byte) 2, (byte) 0, (byte) 4, adStartTime - current,
                        0L, 0, requestType, requestSource);
                showGdtAd(current);
                SplashPrefs.getInstance().incrementThirdSplashAdCount();
                break;
            case 2:
                SplashStatsReport.report((byte) 2, (byte) 0, (byte) 3, adStartTime - current,
                        0L, 0, requestType, requestSource);
                showBaiduAd(current);
                SplashPrefs.getInstance().incrementThirdSplashAdCount();
                break;
            case 4:
                SplashStatsReport.report((byte) 2, (byte) 0, (byte) 6, adStartTime - current,
                        0L, 0, requestType, requestSource);
                showThirdPartyAd(current);
                SplashPrefs.getInstance().incrementThirdSplashAdCount();
                break;
            case 1:
                SplashStatsReport.report((byte) 2, (byte) 0, (byte) 2, adStartTime - current,
                        0L, 0, requestType, requestSource);
                SplashPrefs.getInstance().incrementThirdSplashAdCount();
                showCmAd();
                break;
            default:
                jumpRunnable.run();
                break;
        }
    }


    /**
     * Registers adCallback with the shared AdSdkBridge. onDestroy clears it so the manager stops
     * referencing this activity.
     */
    private void showCmAd() {
        initViews();
        logoLayout.setVisibility(View.VISIBLE);
        AdSdkBridge instance = AdSdkBridge.getInstance();
        instance.setHandle(adCallback);
        instance.reportEvent(SplashAdConfig.getLoadAdDataWaitTime(), SplashAdConfig.getTtSplashPosId());
    }

    private void showLogoOnly() {
        initViews();
        logoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When a validated nextIntent exists, it is started; otherwise the home route opens, with
     * tab_type set to 3 when mHomePageType is 3, for example. finish() runs on every call, even
     * after an earlier navigation.
     */
    private void jumpToHome() {
        LogUtils.warn(TAG, "recycle()");
        if (nextIntent != null && !homeLaunched) {
            startActivity(nextIntent);
        } else if (!homeLaunched) {
            Intent intent = getIntent();
            if (intent != null) {
                homePageType = intent.getIntExtra("mHomePageType", 0);
            }
            // 跳转到主页
            if (homePageType != 0) {
                ARouter.getInstance().build("/home/HomeActivity")
                        .withInt("tab_type", homePageType).navigation();

            } else {
                ARouter.getInstance().build("/home/HomeActivity").navigation();
            }
        }
        // 已跳转
        homeLaunched = true;
        finish();
    }

    public void showGdtAd(long fecthBeginTime) {
        initViews();
        logoLayout.setVisibility(View.VISIBLE);
        gdtContainer.setVisibility(View.VISIBLE);
    }

    private void showThirdPartyAd(long fetchBeginTime) {
        initViews();

        logoLayout.setVisibility(View.VISIBLE);
        gdtContainer.setVisibility(View.VISIBLE);
        SplashAdLoader kSplashAd = new SplashAdLoader();
        // If the timeout already fired, the report uses the time since adStartTime and the code
        // goes home directly, with homeLaunched blocking a second navigation. Otherwise the report
        // carries the error code, the watchdog is cancelled, and jumpRunnable runs.
        kSplashAd.loadSplashAd(SplashAdConfig.getKsSplashPosId(), this, gdtContainer, new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.error(TAG, "cm_cn_splash_show_3rd_ad error:" + msg + " code:" + code + " is TimeOut:" + isTimeOut);
                if (isTimeOut) {
                    SplashStatsReport.report((byte) 8, (byte) 8, (byte) 6, 0L,
                            System.currentTimeMillis() - adStartTime, 0,
                            requestType, requestSource);
                    jumpToHome();
                } else {
                    SplashStatsReport.report((byte) 8, (byte) 3, (byte) 6,
                            0L, System.currentTimeMillis() - fetchBeginTime,
                            code, requestType, requestSource);
                    cancelTimeout(timeoutRunnable);
                    jumpRunnable.run();
                }
            }
        });
    }

    public void showBaiduAd(long fecthBeginTime) {
        initViews();
        logoLayout.setVisibility(View.VISIBLE);
        baiduContainer.setVisibility(View.VISIBLE);

        BaiduSplashAd baiduSplashAd = new BaiduSplashAd();
        baiduSplashAd.showSplash(this, baiduContainer, new BaiduAdCallback() {

        });

    }

    /**
     * Clears every pending callback on timeoutHandler so the watchdog cannot fire after navigation
     * has started, then goes home unless an ad is being shown.
     */
    private final Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.error(TAG, "mRunnable start \u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b ");

            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }

            if (!adShown) {
                logSafely("mRunnable mIsMainActivityRemoveLogo = true");
                jumpToHome();
            }
        }
    };

    private void cancelTimeout(Runnable runnable) {
        if (timeoutHandler == null) {
            return;
        }
        timeoutHandler.removeCallbacks(runnable);
    }

    /**
     * Sets isTimeOut before running jumpRunnable, so an ad error that arrives late sees the
     * timeout and reports it as such.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adShown) {
                return;
            }
            LogUtils.error("SplashAdActivity", "SplashAdLogic [splashLogic] splash load ad data time out");
            isTimeOut = true;
            SplashStatsReport.report((byte) 8,
                    (byte) 6,
                    SplashStatsReport.mapPlatformToReportType(adPlatform),
                    0L, 0L,
                    0,
                    requestType, requestSource);
            jumpRunnable.run();
        }
    };

    /**
     * Each show method calls this, so the view lookups are repeated on every call, and
     * addPrivacyLogo rebuilds the logo each time.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        thirdAdContainer = rootView.findViewById(R.id.splash_third_ad_container);
        gdtContainer = rootView.findViewById(R.id.splash_third_gdt);
        ttContainer = rootView.findViewById(R.id.splash_third_tt);
        baiduContainer = rootView.findViewById(R.id.splash_third_bd);
        adLayout = rootView.findViewById(R.id.splash_ad_layout);

        adContentLayout = rootView.findViewById(R.id.splash_ad_content_view);
        appNameLayout = rootView.findViewById(R.id.icon_app_name);
        logoLayout = rootView.findViewById(R.id.splash_logo);
        thirdAdBottomLayout = rootView.findViewById(R.id.splash_third_ad_bottom);

        addPrivacyLogo();
    }

    /**
     * Removes the existing children first so repeated calls do not stack logos. The top margin is
     * the dimension minus the status bar height; for example, 120 px minus a 60 px status bar
     * gives 60 px.
     */
    public void addPrivacyLogo() {
        if (logoLayout == null) {
            return;
        }

        logoLayout.removeAllViews();

        int statusBarHeight = DeviceInfo.getStatusBarHeight(WifiSplashAdActivity.this);
        ImageView privacyLogo = new ImageView(WifiSplashAdActivity.this);
        privacyLogo.setImageResource(R.drawable.privacy_logo);
        privacyLogo.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams privacyLogolayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLogolayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.splash_start_page_privacy_top) - statusBarHeight;
        privacyLogolayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        privacyLogolayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoLayout.addView(privacyLogo, privacyLogolayoutParams);
    }

    /**
     * Any exception thrown by the logger is swallowed so logging cannot interrupt navigation.
     */
    private void logSafely(String log) {
        try {
            LogUtils.error(TAG, log);
        } catch (Exception ignored) {
        }

    }

    /**
     * The forwarded intent is kept only if it resolves to an activity in this package. Its URI
     * grant flags are then cleared so that starting it passes on no URI read or write permissions.
     */
    private void readNextIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle extra = intent.getExtras();
        if (extra != null) {
            nextIntent = extra.getParcelable("next_intent");
            if (nextIntent != null && !isOwnActivityIntent(nextIntent)) {
                nextIntent = null;
            }
            if (nextIntent != null) {
                nextIntent.setFlags(nextIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
        }
    }

    /**
     * resolveActivity returns null when no activity matches, and the intent is rejected in that
     * case.
     */
    private boolean isOwnActivityIntent(Intent intent) {
        ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * Back skips any ad in progress and goes home immediately.
     */
    @Override
    public void onBackPressed() {
        jumpToHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        if (shouldFinishOnResume) {
            jumpToHome();
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // False only when checkTaskRoot finished early, so such launches do not count as a shown
        // splash.
        if (shouldStopAd) {
            SplashController.getInstance().recordSplashShown();

        }
        rootView = null;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        AdSdkBridge.getInstance().setHandle(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 10 is handled. Denied fine location opens the weather city page on
        // products 201 and 202 and the home page elsewhere; granted, or an empty result, goes
        // home; the activity then finishes.
        if (requestCode == 10) {
            boolean permissionDenied = false;
            // Location permission denied on a supported product: open the weather city page
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                if (ProductIdReader.isProduct201() || ProductIdReader.isProduct202()) {
                    ARouter.getInstance().build("/weather/WeatherCityActivity").withInt("key_form",
                            1).navigation();
                } else {
                    ARouter.getInstance().build("/home/HomeActivity").navigation();
                }
            } else {
                ARouter.getInstance().build("/home/HomeActivity").navigation();
            }
            finish();
        }
    }
}
