/*
 * Decides whether to prompt the user to exempt this app from battery optimization (Doze), and
 * shows that prompt. shouldShowDozeGuide applies its checks in a fixed order: OS level, device
 * brand, the system whitelist, a cloud on/off switch, a maximum show count, a wait after a cloud
 * timestamp, and a minimum gap since the last show. showDozeGuideDialog builds a
 * PermissionGuideDialog and then records the show count and time in DozeGuidePrefs, which later
 * calls to shouldShowDozeGuide read back. Confirming the dialog opens the system request screen
 * through requestIgnoreBatteryOptimization.
 */
package com.special.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.special.base.application.BaseApplication;
import com.special.permission.dialog.PermissionGuideDialog;
import com.special.permission.entrance.R;
import com.special.permission.guide.CloudDozeGuideConfig;
import com.special.permission.guide.DozeGuidePrefs;
import com.special.permission.report.MainpageAutoPopReport;

/**
 * Doze引导工具类
 * 1. 是否展示Doze引导的判断逻辑
 * 2. 展示Doze引导的逻辑
 */
public class DozePermissionUtil {

    /**
     * 判断是否需要展示Doze引导
     */
    public static boolean shouldShowDozeGuide() {
        // Battery optimization exemptions exist only from Android 6.0 (M), so older devices never
        // get the guide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于6.0
            return false;
        }
        // One device brand is excluded whatever the other settings say.
        if ("doov".equalsIgnoreCase(Build.BRAND)) {
            return false;
        }
        // 判断白名单
        boolean isIgnoringOptomize = isIgnoringBatteryOptimizations();
        // Once the app is already exempt there is nothing to ask for.
        if (isIgnoringOptomize) {
            return false;
        }
        // 判断开关
        String autoDozeOpen = CloudDozeGuideConfig.getStringValue(9,
                "cmcooler_homepop_doze", "doze_switch", "1");
        // A null value counts as switched on, and only a non-null value other than "1" turns the
        // guide off. Turning it off also resets the show count to 0, so when it is switched back
        // on the guide can appear up to the maximum again.
        if (autoDozeOpen != null && !autoDozeOpen.equals("1")) {
            DozeGuidePrefs.getInstance().setShowTimes(0);
            return false;
        }
        // 判断展示次数
        int showTimes = DozeGuidePrefs.getInstance().getShowTimes();
        // With the default maximum of 2, the guide stops appearing after showDozeGuideDialog has
        // run twice, because each run increments the count.
        int maxShowTimes = CloudDozeGuideConfig.getIntValue(9,
                "cmcooler_homepop_doze", "doze_max_pop_time", 2);
        if (showTimes >= maxShowTimes) {
            return false;
        }
        // 判断距时间戳几小时后可以显示
        long lastOpenTimeStamp = DozeGuidePrefs.getInstance().getCloudTimestamp();
        long showDozeHour = CloudDozeGuideConfig.getLongValue(9,
                "cmcooler_homepop_doze", "doze_pop_new_hour", 0);
        long hourMillis = 3600000L;
        // The guide waits showDozeHour hours after the cloud timestamp. For example, with 3 hours
        // and a stamp at 10:00, at 12:59 the gap is about 2.98 h, which is 3 h or less, so the
        // method returns false. At 13:01 the check passes. With the default of 0, it fails only
        // when the stamp is now or in the future.
        if (System.currentTimeMillis() - lastOpenTimeStamp <= showDozeHour * hourMillis) {
            return false;
        }

        //间隔时间
        long nowTime = System.currentTimeMillis();
        long intervalHour = CloudDozeGuideConfig.getLongValue(9,
                "cmcooler_homepop_doze", "doze_pop_interval_hour", 24);
        long lastOpenDozeTimeStamp = DozeGuidePrefs.getInstance().getLastOpenTime();
        // A last open time of 0 means the guide has never been shown, so it may show at once.
        // Otherwise at least intervalHour hours (24 by default) must have passed since
        // showDozeGuideDialog last stored the time.
        return lastOpenDozeTimeStamp == 0 || (nowTime - lastOpenDozeTimeStamp >= (intervalHour * hourMillis));
    }

    /**
     * 是否加入到白名单中
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isIgnoringBatteryOptimizations() {
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23, so older versions
        // report false before the call is reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // 判断当前app是否在白名单中
        Context context = BaseApplication.getAppContext();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager or package name counts as not exempt, which lets the guide be
        // considered.
        return pm != null && packageName != null && pm.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * 展示Doze引导弹窗
     */
    public static void showDozeGuideDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        final String title = activity.getString(R.string.check_important_permission);
        final String message = activity.getString(R.string.doze_permission_tip);
        final String buttonText = activity.getString(R.string.immediately_turn_on);

        // If any text resource is empty, no dialog is created and no counter or timestamp changes.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message) || TextUtils.isEmpty(buttonText)) {
            return;
        }
        final PermissionGuideDialog dozeGuideDialog = new PermissionGuideDialog(activity);
        dozeGuideDialog.configure(title, message, buttonText, R.drawable.permission_guide_bg_orange);
        dozeGuideDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 增加关闭次数
                DozeGuidePrefs.getInstance().incrementCloseTimes();
            }
        });
        dozeGuideDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs after the dialog has reported the confirm click and before it dismisses
                // itself.
                requestIgnoreBatteryOptimization(activity);
            }
        });
        dozeGuideDialog.show();
        // The counters are updated right after show(). The show count and last open time are the
        // values shouldShowDozeGuide checks on later calls.
        DozeGuidePrefs.getInstance().incrementShowTimes();
        DozeGuidePrefs.getInstance().setLastOpenTime(System.currentTimeMillis());
        DozeGuidePrefs.getInstance().incrementMainpageShowTimes();
        DozeGuidePrefs.getInstance().setMainpageLastOpenTime(System.currentTimeMillis());
    }

    /**
     * 跳转到系统的忽略电池优化界面
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestIgnoreBatteryOptimization(Activity activity) {
        // The exemption request action exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            MainpageAutoPopReport autoPopReport = new MainpageAutoPopReport();
            String packageName = activity.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // A "package:" URI asks the system to exempt this app specifically. The outcome comes
            // back to the activity's onActivityResult under request code 209.
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivityForResult(intent, 209);
            // The report is sent only if startActivityForResult returned without throwing.
            autoPopReport.reportAutoPopOperation((byte) 1);
        } catch (Exception e) {
            // Any failure to start the settings screen, such as no activity handling the action,
            // is caught and printed, so the confirm click does not crash.
            e.printStackTrace();
        }
    }

}
