/*
 * Keeps the current and previous version codes in preferences so each launch can tell a fresh
 * install from an upgrade. advance compares the stored current code with AppStorage.memoryClass,
 * moves an older code into the previous slot, and on a fresh install also saves a token of version
 * and start time. isIdle and getTokenTime read those values back, so advance should run before
 * them on each launch.
 */
package com.special.common.break_animation;

import android.text.TextUtils;

import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;

/**
 * 用于在应用启动或者升级时候做统一的会话处理
 */
public class SessionStamp {

    /**
     * 根据当前会话做统一处理
     */
    public static void advance() {
        AppPrefs prefs = AppPrefs.getInstance();
        int cur= prefs.getAppVerCodeCurrent();
        // A stored current code of 0 means no launch has run advance before.
        if (cur ==0){//第一次启动
            int preV = prefs.getAppVersionCode();
            //没有上一个版本信息，那么认为也是本版本的第一次启动
            if (preV == 0 ||  preV == AppStorage.memoryClass){
                // No older code, or one equal to the running one, is treated as a fresh install:
                // previous is set to 0, which makes isIdle true, and the install token is written.
                prefs.setAppVerCodeCurrent(AppStorage.memoryClass);
                prefs.setAppVerCodePrevious(0);
                saveToken(AppStorage.memoryClass);
            }else {
                if (preV != AppStorage.memoryClass) {
                    // An older app version is kept as previous, so isIdle is false after an
                    // upgrade, and no install token is written.
                    prefs.setAppVerCodePrevious(preV);
                }
                prefs.setAppVerCodeCurrent(AppStorage.memoryClass);
            }
        }else {
            // Example: stored current 5 and running 6 gives previous 5, current 6; when both are 6
            // nothing is written.
            if (cur != AppStorage.memoryClass) {//本次版本与上次版本的值不一致
                prefs.setAppVerCodePrevious(cur);
                prefs.setAppVerCodeCurrent(AppStorage.memoryClass);
            }
        }

    }

    //首次安装标识
    public static void saveToken(int appVer){
        // The token has the form version, dash, epoch milliseconds, for example "6-123456".
        long t = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(appVer));
        sb.append("-");
        sb.append(String.valueOf(t));
        AppPrefs.getInstance().setFirstInstallVersionAndStartTime(sb.toString());
    }
    //判定首次安装启动
    public static boolean isIdle(){
        // Previous is 0 only after the fresh-install path in advance, or before advance has ever
        // run.
        return AppPrefs.getInstance().getAppVerCodePrevious() == 0;
    }

    public static long getTokenTime(){
        String s = AppPrefs.getInstance().getFirstInstallVersionAndStartTime();
        if (TextUtils.isEmpty(s)){
            return System.currentTimeMillis();
        }
        try {
            String[] arr =s.split("-");
            // A missing token, a missing second field or a non-numeric value all fall back to the
            // current time.
            return Long.parseLong(arr[1]);
        }catch (Exception e){
            return System.currentTimeMillis();
        }
    }
}
