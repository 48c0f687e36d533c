/*
 * Runs a one-click permission repair flow. Each click handler returns at once if its permission is
 * already granted; otherwise it records a numeric fix type and calls jumpPermissionPage, which
 * opens the settings page, shows a guide and starts a monitor. A Timer posts a message to a
 * main-looper Handler once a second, and the Handler calls checkPermission while monitoring is on.
 * When the recorded type reports STATUS_OPEN, the listener is told and monitoring stops. mFixType
 * is the shared state: the latest click overwrites it, and each poll checks only that type.
 */
package com.alterel.security.accessibilitysuper.onekeyfixpermissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alterel.security.accessibilitysuper.accessibilityopen.CustomToast;
import com.alterel.security.accessibilitysuper.accessibilityopen.FixToastTransparentActivity;
import com.alterel.security.accessibilitysuper.controller.PermissionGuideController;
import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;
import com.alterel.security.accessibilitysuper.permissionguide.FloatingData;
import com.alterel.security.accessibilitysuper.permissionguide.FloatingDataController;
import com.alterel.security.accessibilitysuper.permissionguide.PermissionGuideCallback;
import com.alterel.security.accessibilitysuper.report.ReportManager;
import com.alterel.security.accessibilitysuper.ui.MIUIGuideActivity;
import com.alterel.security.accessibilitysuper.ui.OneKeyPermissionActivity;
import com.alterel.security.accessibilitysuper.util.CommonUtils;
import com.alterel.security.accessibilitysuper.util.FloatWindowsPermissionHelper;
import com.alterel.security.accessibilitysuper.util.PermissionHelper;
import com.alterel.security.accessibilitysuper.util.preference.PreferencesUtils;
import com.alterel.security.accessibilitysuper.util.rom.DeviceUtils;
import com.alterel.security.accessibilitysuper.util.rom.MeiZuUtil;
import com.alterel.security.accessibilitysuper.util.rom.PhoneModelUtils;
import com.alterel.security.accessibilitysuper.util.rom.VivoHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FixPermissionTool implements IClickFixPermissionItem {
    /**
     * The activity that launches settings and guide screens and supplies context for the checks;
     * checkFastMode may also finish it.
     */
    private Activity mContext;
    /**
     * Code of the permission now being fixed, passed to checkPermissionStatus and to the listener;
     * 0 means none yet and makes checkPermission do nothing.
     */
    private int mFixType = 0;
    /**
     * Main-looper handler created by prepareHandle; it receives the timer ticks and runs the
     * delayed guide in showGuide.
     */
    private Handler mHandler;
    /**
     * Set only between startMonitor and stopMonitor. Its task runs on the timer's own thread, so
     * it only posts messages.
     */
    private Timer mTimer;
    static final int HANDLER_MESSAGE_TIMER = 111212;
    static final String TAG = "FixPermissionToolEx";
    /**
     * Makes startMonitor and stopMonitor no-ops when repeated, and makes ticks already queued
     * after a stop be ignored.
     */
    private boolean mIsMonitoring;
    private IFixPermissionListener mListener;
    /**
     * Passed to CommonUtils.clearActivitiesOverMe once a permission opens outside fast mode.
     */
    private Class backClass;

    public interface IFixPermissionListener {
        /**
         * In the shown code this is called only with STATUS_OPEN, once per monitoring run.
         */
        void onStatusChanged(int type, int status);
    }

    public FixPermissionTool(Activity activity, Class back, IFixPermissionListener listener) {
        this.mContext = activity;
        this.backClass = back;
        mHandler = prepareHandle();
        mListener = listener;
    }

    @Override
    public void onClickRecentlyLockPermission(final PermissionRuleBean bean) {
        // When the permission is already granted, there is no jump and no monitor, and mFixType
        // keeps whatever value an earlier click left.
        if (PermissionHelper.checkLockTaskEnable(mContext)) {
            return;
        }
        // Type 15 is handled apart in checkPermission: it is never queried.
        mFixType = 15;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickScreenLockShowPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkScreenUpShowEnable(mContext)) {
            return;
        }
        mFixType = 17;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickInstalledAppListPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkIntalledAppListEnable(mContext)) {
            return;
        }
        mFixType = 18;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickFloatWindowPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkFloatWindowPermission(mContext)) {
            return;
        }
        mFixType = 1;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickNotificationPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkNotificationPermission(mContext, "")) {
            return;
        }
        mFixType = 2;
        jumpPermissionPage(bean);
        // The report is sent after the jump call whether or not the jump worked.
        ReportManager.getInstance().cm_cn_cpyy_permission_sdk_pageinfo((byte) 28);
    }

    @Override
    public void onClickModifySystemSettings(final PermissionRuleBean bean) {
        if (PermissionHelper.checkModifySystemSettings()) {
            return;
        }
        mFixType = 19;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickStoragePermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkStoragePermission()) {
            return;
        }
        mFixType = 21;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickDozeWhiteListPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkDozeWhiteListPermission()) {
            return;
        }
        mFixType = 22;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickPhoneStatePermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkPhoneStatePermission()) {
            return;
        }
        mFixType = 23;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickAppUsageInfoPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkUsageAccessEnable(mContext)) {
            return;
        }
        mFixType = 4;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickShortCutPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkShortCutPermissionEx()) {
            return;
        }
        mFixType = 11;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickAutoStartPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkAutoStartPermission()) {
            return;
        }
        mFixType = 3;
        // The store is set up before the flag is written. The flag is stored before the jump, so
        // it is kept even if the jump fails.
        PreferencesUtils.getIns(mContext).init(mContext);
        PreferencesUtils.getIns(mContext).putBoolean("type_isAotoStart", true);

        jumpPermissionPage(bean);
    }

    @Override
    public void onClickOverlayWindowPermission(final PermissionRuleBean bean) {
        // Granted state here comes from checkShortCutPermission, while type 11 uses
        // checkShortCutPermissionEx.
        if (PermissionHelper.checkShortCutPermission()) {
            return;
        }
        mFixType = 13;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickAccessibilityPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkAccessibilityPermission(mContext)) {
            return;
        }
        mFixType = 12;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickScreenLockShowPermissionNew(final PermissionRuleBean bean) {
        if (PermissionHelper.checkScreenUpShowEnableNew()) {
            return;
        }
        mFixType = 24;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickPackageInstallsPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkPackageInstalls()) {
            return;
        }
        mFixType = 10025;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickPackageAllowNotificationPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkAllowNotification())
            return;
        mFixType = 10026;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickBatterySavePermission(final PermissionRuleBean bean) {
        // Uses the same check as the doze handler but records type 25, so the poll queries type 25
        // rather than 22.
        if (PermissionHelper.checkDozeWhiteListPermission())
            return;
        mFixType = 25;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickCameraPermission(final PermissionRuleBean bean) {
        if (PermissionHelper.checkCameraPermission())
            return;
        mFixType = 5;
        jumpPermissionPage(bean);
    }

    @Override
    public void onClickBackgroundPopupWindowPermission(final PermissionRuleBean bean) {
        // Decides through the general status query keyed by the bean's own type; the later poll
        // queries fix type 20.
        boolean permissionOpen = PermissionHelper.checkPermissionStatus(mContext, bean.getType(), 2) == PermissionHelper.STATUS_OPEN;
        if (permissionOpen) {
            return;
        }
        mFixType = 20;
        jumpPermissionPage(bean);
    }

    private void jumpPermissionPage(final PermissionRuleBean bean) {
        // On stack-switch devices the guide activity starts first and the jump is posted
        // afterwards, so its result is never checked. Otherwise the guide appears only after a
        // successful jump.
        if (isNeedSwitchStack()) {
            prePareGuide(bean);
            // new Handler() binds to the calling thread's looper, so this path needs a looper
            // thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bean.jumpToPermissionPage(mContext);
                    // For float window (1) and shortcut (11) on MIUI V8, a second jump to the
                    // float window page may still be needed.
                    if ((mFixType == 1 || mFixType == 11)
                            && PhoneModelUtils.isMiuiV8()) {
                        if (FloatWindowsPermissionHelper.checkNeedToJumpSecondTimes(mContext, bean.getIntentBean())) {
                            FloatWindowsPermissionHelper.jumpToMIUIV8FloatWindowPermissionPage(mContext, bean.getIntentBean());
                        }
                    }
                }
            }, 2);
        } else {
            boolean jumpSuccess = bean.jumpToPermissionPage(mContext);
            if ((mFixType == 1 || mFixType == 11) && PhoneModelUtils.isMiuiV8()) {
                if (FloatWindowsPermissionHelper.checkNeedToJumpSecondTimes(mContext, bean.getIntentBean())) {
                    // If the needed second jump fails, the method returns before startMonitor, so
                    // nothing is polled. If it succeeds, the guide shows even when the first jump
                    // failed.
                    if (FloatWindowsPermissionHelper.jumpToMIUIV8FloatWindowPermissionPage(mContext, bean.getIntentBean())) {
                        jumpSuccess = true;
                    } else {
                        return;
                    }
                }
            }

            if (jumpSuccess) {
                showGuide(bean);
            }
        }
        // On the delayed path this runs before the posted jump does; the first tick still comes a
        // second later.
        startMonitor();
    }

    private void prePareGuide(final PermissionRuleBean bean) {
        // The battery optimization request gets no guide first, but the jump and the monitor still
        // go ahead.
        if (TextUtils.equals(bean.getIntentBean().getAction(), "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            return;
        }
        showActivityGuide(bean, true);
    }

    private void showGuide(final PermissionRuleBean bean) {
        // The constructor has already created the handler, so this returns the same one.
        mHandler = prepareHandle();
        // On VIVO with API 24 or higher, the custom toast starts at once, ahead of the delayed
        // guide.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && PhoneModelUtils.isVIVO()) {
            CustomToast.getInstance().startToast(mContext);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide screen is chosen 500 ms after the jump. An activity guide is used when
                // any of the three checks holds; otherwise the controller draws a guide view
                // itself.
                if (isNeedActivityGuide()
                        || canShowGuideActivityByMiUi()
                        || canShowGuideActivityByColors()) {
                    showActivityGuide(bean, false);
                } else {
                    PermissionGuideController controller = new PermissionGuideController();
                    controller.showGuideView(mContext, bean);
                }
            }
        }, 500);
    }

    /**
     * Picks a guide screen from the controller's style. For example, style 2003 starts
     * MIUIGuideActivity with 3, and 2011 starts it with 11. Any other style stores FloatingData
     * under key 0, replacing earlier data there, and starts the transparent activity, which reads
     * float_type 0.
     */
    private void showActivityGuide(PermissionRuleBean bean, boolean needSwitch) {
        PermissionGuideController controller = new PermissionGuideController();
        int guideViewStyle = controller.choseGuideViewStyle(bean);
        // styles 2000..2004 and 2011 use the MIUI-style guide activity
        if ((guideViewStyle >= 2000 && guideViewStyle < 2005)
                || guideViewStyle == 2011) {
            boolean isFlyme5 = MeiZuUtil.isMeizuFlymeOverVersion(45);
            MIUIGuideActivity.toStart(mContext, guideViewStyle - 2000, isFlyme5);
            return;
        }

        FloatingData data = new FloatingData(0, new PermissionGuideCallback(mContext, bean));
        FloatingDataController.getInstance().putData(0, data);
        Intent intent = new Intent(mContext, FixToastTransparentActivity.class);
        // The activity is started in a new task, and overridePendingTransition(0, 0) turns off the
        // switch animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("need_switch", needSwitch);
        intent.putExtra("float_type", 0);
        intent.putExtra("permission_id", bean.getType());
        mContext.startActivity(intent);
        mContext.overridePendingTransition(0, 0);
    }

    /**
     * Because API 24 or higher alone satisfies the OR, on those versions this reduces to "overlay
     * permission is off". On older versions it also needs Oppo, the Vivo check or EMUI 4.1.
     */
    private boolean isNeedActivityGuide() {
        return (DeviceUtils.isOppo()
                || VivoHelper.isVivoNeedApplyFloatWindowPermission()
                || Build.VERSION_CODES.N <= Build.VERSION.SDK_INT
                || DeviceUtils.isEMUI41())
                && !FloatWindowsPermissionHelper.isAlertWindowPermissionOn(mContext);
    }

    private boolean canShowGuideActivityByMiUi() {
        // Covers MIUI only below API 24, the versions where isNeedActivityGuide depends on the
        // device checks.
        return PhoneModelUtils.isMiuiNew() && !FloatWindowsPermissionHelper.isAlertWindowPermissionOn(mContext) && Build.VERSION_CODES.N > Build.VERSION.SDK_INT;
    }

    private boolean canShowGuideActivityByColors() {
        // For VIVO on API 25 or higher, this forces the activity guide even when the overlay
        // permission is on.
        return PhoneModelUtils.isVIVO() && Build.VERSION_CODES.N_MR1 <= Build.VERSION.SDK_INT;
    }

    public int getCurrentPermissionType() {
        // Returns the last type a click recorded, even after that permission has opened; it is 0
        // before any click.
        return mFixType;
    }

    @Override
    public void onBack() {
        // Stops polling only; mFixType is kept.
        stopMonitor();
    }

    /**
     * Runs on the main thread for each tick while monitoring is on.
     */
    private void checkPermission() {
        if (mFixType == 0)
            return;
        // Type 15 is never queried. On the first tick it is recorded in preferences, reported as
        // STATUS_OPEN, and monitoring stops.
        if (15 == mFixType) {
            PreferencesUtils.getIns(mContext.getApplicationContext()).init(mContext.getApplicationContext());
            PreferencesUtils.getIns(mContext.getApplicationContext()).putBoolean(PermissionHelper.KEY_LOCK_TASK, true);
            this.mListener.onStatusChanged(mFixType, PermissionHelper.STATUS_OPEN);
            stopMonitor();
            return;
        }
        // Any status other than STATUS_OPEN keeps polling.
        int permissionStatus = PermissionHelper.checkPermissionStatus(mContext, mFixType, PermissionHelper.STATUS_OPEN);
        // Other statuses leave the timer running. Once the status is open, the listener is told
        // first, then the fast jump or the activity clear runs, and then monitoring stops.
        if (permissionStatus == PermissionHelper.STATUS_OPEN) {
            this.mListener.onStatusChanged(mFixType, permissionStatus);
            // 开启快速模式的话，已经跳回来了，不需要调用clear操作
            if (!checkFastMode(mContext)) {
                CommonUtils.clearActivitiesOverMe(mContext.getApplicationContext(), backClass, mFixType);
            }
            stopMonitor();
        }
    }

    /**
     * Not a pure check. When it returns true it has already made the activity do its fast jump and
     * then finish. That happens only for a OneKeyPermissionActivity whose mBitmap is set.
     */
    private boolean checkFastMode(final Activity act) {
        if (act == null) {
            return false;
        }
        if (act instanceof OneKeyPermissionActivity) {
            OneKeyPermissionActivity permissionActivity = (OneKeyPermissionActivity) act;
            if (permissionActivity.mBitmap != null) {
                permissionActivity.doFastJump();
                permissionActivity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the handler once and returns the existing one on later calls. Message codes other
     * than the timer code are ignored.
     */
    private Handler prepareHandle() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == HANDLER_MESSAGE_TIMER) {
                        if (mIsMonitoring)
                            checkPermission();
                    }
                }
            };
        }
        return mHandler;
    }

    /**
     * The first tick comes after 1000 ms and later ticks every 1000 ms. For example, a permission
     * granted 2.5 s after the start is seen at the 3 s tick.
     */
    public void startMonitor() {
        if (this.mIsMonitoring)
            return;

        this.mIsMonitoring = true;
        prepareHandle();
        this.mTimer = new Timer();
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(HANDLER_MESSAGE_TIMER);
            }
        }, 1000, 1000);
    }

    /**
     * Cancelling the timer stops new ticks. Ticks already queued reach the handler but are dropped
     * because mIsMonitoring is false. The handler is kept for reuse.
     */
    public void stopMonitor() {
        if (!this.mIsMonitoring)
            return;
        this.mIsMonitoring = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Decided only by DeviceUtils.isAboveColoerOSV3.
     */
    private boolean isNeedSwitchStack() {
        return DeviceUtils.isAboveColoerOSV3();
    }
}
