/*
 * Gathers a snapshot of the device and the install and sends it as the cm_act_srv_1 event through
 * InfocReporter, on a timer that fires at once and then every six hours. startPeriodicReport
 * creates the single Timer, and each tick runs reportDeviceInfo, which calls the helpers below and
 * joins their results into one key=value string separated by &. getLauncherChangeState and
 * isFirstReportToday also write to AppPrefs, so a second call within the same report would return
 * a different answer. Several readers catch failures and fall back to 0 or false.
 */
package com.special.common.stats;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.prefs.AppPrefs;
import com.special.kinfoc.InfocRecord;
import com.special.kinfoc.InfocReporter;
import com.special.utils.BuildProps;
import com.special.utils.DeviceInfo;
import com.special.utils.LauncherUtils;
import com.special.utils.NetworkUtils;
import com.special.utils.PackageUtils;
import com.special.utils.StringCodec;
import com.special.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class DeviceInfoReporter {

    /**
     * Set once by startPeriodicReport. A non-null value means reporting has started, so later
     * calls do nothing.
     */
    private static Timer reportTimer;

    /**
     * device info report interval.
     */
    private final static int REPORT_INTERVAL_HOURS = 6;

    public static void startPeriodicReport() {
        if (reportTimer == null) {
            reportTimer = new Timer();
            TimerTask reportTask = new TimerTask() {
                @Override
                public void run() {
                    reportDeviceInfo();
                }
            };
            try {
                // A delay of 0 sends the first report right away on the timer's thread, and the
                // period is 6 h = 21,600,000 ms. A scheduling exception is swallowed, but
                // reportTimer stays set, so there is no second attempt.
                reportTimer.schedule(reportTask,
                        0,
                        TimeUnit.HOURS.toMillis(REPORT_INTERVAL_HOURS));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private static void reportDeviceInfo() {
        Context context = BaseApplication.getAppContext();
        final DeviceInfo.Info deviceInfo = DeviceInfo.getInfo();
        String uiType = deviceInfo.getUiType();
        String uiVersion = deviceInfo.getUiVersion();
        long totalRom = getTotalRomBytes();
        long totalRam = getTotalRamBytes();
        // The final true is passed unchanged to InfocReporter. Sizes are sent twice: total_ram_mb
        // and total_rom_mb divide by 1024*1024 and truncate (3,221,225,472 bytes gives 3072),
        // while rom_size and ram_size carry the raw byte counts. Fields built from literals, such
        // as ctt, cmid, rootsitu 5 and protype 3, are the same in every report.
        InfocReporter.reportEvent("cm_act_srv_1",
                (("uptime2=" + System.currentTimeMillis() / 1000)
                        + "&s=" + (PackageUtils.isGooglePlayInstalled(context) ? "1" : "0")
                        + "&i=" + getLauncherChangeState(context)
                        + "&aid=" + SystemUtils.getAndroidId(context)
                        + "&brand=" + InfocRecord.getBrand()
                        + "&model=" + BuildProps.getModel()
                        + "&api=" + Build.VERSION.SDK_INT
                        + "&er=" + (AppPrefs.getInstance().isAllowedReportInfo() ? "1" : "0")
                        + "&ctt=" + 0
                        + "&insys=" + (PackageUtils.isSystemApp(context, context.getPackageName()) ? "1" : "0")
                        + "&cpm=" + getSecurityAppMask(context)
                        + "&msver=" + ActivityLauncher.getMsVersion()
                        + "&cmid=" + 0
                        + "&hassc=" + 0
                        + "&inhours=" + getHoursSinceInstall()
                        + "&isupload=" + ((isFirstReportToday() ? 1 : 0))
                        + "&rootsitu=" + 5
                        + "&defaultlauncher=" + LauncherUtils.isDefaultLauncher(context)
                        + "&active_gp_user=" + (hasGoogleAccount(context) ? 2 : 1)
                        + "&checkbox=" + 0
                        + "&insys2=" + getSystemAppFlag(context)
                        + "&protype=" + 3
                        + "&power=" + 0
                        + "&network=" + getNetworkType(context)
                        + "&skcnl=" + 0
                        + "&skscnl=" + ""
                        + "&total_ram_mb=" + totalRam / (1024L * 1024L)
                        + "&total_rom_mb=" + totalRom / (1024L * 1024L)
                        + "&type_ui=" + uiType
                        + "&version_ui=" + uiVersion
                        + "&usagestat=" + 0
                        + "&assistfunc=" + 0
                        + "&instsource=" + ""
                        + "&rom_size=" + totalRom
                        + "&ram_size=" + totalRam
                ), true);
    }

    /**
     * A NetworkUtils result of 0 is sent as 64, and any other value passes through, so 1 stays 1.
     */
    private static int getNetworkType(Context context) {
        final int NETWORK_TYPE_OTHTER = 64;
        int networkType = NetworkUtils.getNetworkType(context);
        if (networkType == 0) {
            networkType = NETWORK_TYPE_OTHTER;
        }
        return networkType;
    }

    private static long getTotalRomBytes() {
        // Gives the capacity of the data partition as block size times block count, for example
        // 4096 × 2,000,000 = 8,192,000,000 bytes. The int block size is widened to long before the
        // multiply, so the product does not wrap.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();

        return blockSize * stat.getBlockCount();
    }

    /**
     * 获取系统应用标记
     *
     * @param context
     * @return 0 没有读取到信息，1 不是系统应用,2 系统应用但是写在data分区  ，3 系统应用
     */
    private static int getSystemAppFlag(Context context) {
        // Returns 0 when the package manager or package name is null or when any step throws.
        // Otherwise it returns 1, 2 or 3 as the doc comment describes.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return 0;
        }
        String packname = context.getPackageName();
        if (packname == null) {
            return 0;
        }
        try {
            //返回包的典型信息。
            PackageInfo info = pm.getPackageInfo(packname, 0);
            if (info != null) {
                int apiLevel = Build.VERSION.SDK_INT;
                int flag = info.applicationInfo.flags;
                // Three branches by API level. Level 18 and below test only FLAG_SYSTEM, giving 3.
                // Levels 19–22 test a bit in flags. Level 23 and up read privateFlags by
                // reflection. In the last two branches the stronger bit is checked first, so an
                // app with both bits gets 3, and FLAG_SYSTEM alone gives 2.
                if (apiLevel > 18) {
                    if (apiLevel >= 19 && apiLevel <= 22) {
                        //从Kitkat到LOLLIPOP
                        if ((flag & 0x40000000) != 0) {//系统程序 以系统权限安装应用程序
                            return 3;
                        }
                        if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            return 2;
                        }
                    } else {
                        //Marshmallow及以上版本
                        Field privateFlagsField = ApplicationInfo.class.getDeclaredField("privateFlags");
                        privateFlagsField.setAccessible(true);
                        int privateFlags = (int) privateFlagsField.get(info.applicationInfo);
                        if ((privateFlags & 8) != 0) {//系统程序 以系统权限安装应用程序
                            return 3;
                        }
                        if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0 /* 系统程序但是写在data分区 */) {
                            return 2;
                        }
                    }
                } else {
                    //API 18 及以下版本
                    if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {//系统程序
                        return 3;
                    }
                }
                return 1;//不是系统应用
            }
        } catch (Exception e) {
            return 0;//发生异常
        }
        return 0;
    }

    private static long getTotalRamBytes() {
        long total = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fr, 8192);
            // Reads only the first line and takes the text between ':' and 'kB' as kilobytes, so
            // "MemTotal: 3809364 kB" gives 3809364 × 1024 = 3,900,788,736 bytes. A parse error, a
            // missing file or a number beyond int range returns 0.
            String line = bufferedReader.readLine();
            int begin = line.indexOf(":");
            int end = line.indexOf("kB");
            String memoryStr = line.substring(begin + 1, end).trim();
            total = Integer.valueOf(memoryStr);
            bufferedReader.close();
        } catch (Exception e) {
            return 0;
        }

        return total * 1024;
    }

    private static int getHoursSinceInstall() {
        final int MILLIS_PER_SECOND = 1000;
        final int SECONDS_PER_HOUR = 3600;

        long firstInstallTime = AppPrefs.getInstance().getAppFirstInstallTime();
        // Truncates the elapsed milliseconds to whole hours, so 9,000,000 ms becomes 9000 s and
        // then 2 hours.
        long installTime = System.currentTimeMillis() - firstInstallTime;
        int installHours = (int) (installTime / MILLIS_PER_SECOND / SECONDS_PER_HOUR);

        return installHours;
    }

    private static int getLauncherChangeState(Context context) {
        int versionCode = PackageUtils.getOwnVersionCode(context);
        int lastVersion = AppPrefs.getInstance().getAppVersionCode();
        // A stored 0 means no version was recorded: the current code is saved and 1 is returned. A
        // different stored version is replaced and the old code is returned (stored 120, now 125:
        // saves 125, reports 120). The same version returns 0. Because it writes AppPrefs, only
        // the first call after an upgrade sees the change.
        if (lastVersion == 0) {
            AppPrefs.getInstance().setAppVersionCode(versionCode);
            return 1;
        } else if (versionCode != lastVersion) {
            AppPrefs.getInstance().setAppVersionCode(versionCode);
            return lastVersion;
        }

        return 0;
    }

    private static long getSecurityAppMask(Context context) {
        if(context == null) {
            return 0;
        }
        String[] securityPackages = {
                "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmU=",
                "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmVfbXRrNjU3Mw==",
                "Y29tLnFpaG9vMzYwLm1vYmlsZXNhZmUub3B0aQ==",
                "Y29tLnRlbmNlbnQucXFwaW1zZWN1cmU=",
                "Y24ub3BkYS5hLnBob25vYWxidW1zaG91c2hvdQ==",
                "Y29tLnFpaG9vLnNlY3VyaXR5",
                "Y29tLnJlY2hpbGQuYWR2YW5jZWR0YXNra2lsbGVy",
                "Y29tLmxvb2tvdXQ=",
                "Y29tLnRydXN0Z28ubW9iaWxlLnNlY3VyaXR5",
                "Y29tLmFudGl2aXJ1cw==",
                "Y29tLmF2YXN0LmFuZHJvaWQubW9iaWxlc2VjdXJpdHk=",
                "Y29tLmxiZS5zZWN1cml0eQ==",
                "Y29tLmRyd2ViLnBybw==",
                "Y29tLmRyd2Vi",
                "Y29tLnFpaG9vLm1zYWZlX3R3",
                "Y29tLnBzYWZlLm1zdWl0ZQ==",
                "Y29tLmRpYW54aW5vcy5vcHRpbWl6ZXIuZHVwbGF5",
                "Y29tLmF2Zy5jbGVhbmVy",
                "Y29tLnBpcmlmb3JtLmNjbGVhbmVy",
                "Y29tLmFuZHJvaWQudmVuZGluZw==",
                "Y29tLnFpaG9vLmNsZWFuZHJvaWRfY24=",
                "Y29tLndhbmRvdWppYS5waG9lbml4Mg==",
                "Y29tLnFpaG9vLmFwcHN0b3Jl",
                "Y29tLmJhaWR1LmFwcHNlYXJjaA==",
                "Y29tLmNsZWFubWFzdGVyLmxpdGVfY24=",
        };

        // Each entry is decoded by StringCodec and checked with PackageUtils.hasPackage. A hit
        // sets the bit at that entry's position, so entry 0 gives 1, entry 3 gives 8, and hits at
        // both give 9. Reordering the list would change what each bit means. The 25 entries fit
        // within the 64 bits of a long.
        long res = 0L;
        int index = 0;

        for (String packageName : securityPackages) {
            if (PackageUtils.hasPackage(context, new String(StringCodec.decode(packageName)))) {
                long mask = 1L << index;
                res |= mask;
            }

            index++;
        }

        return res;
    }

    private static boolean isFirstReportToday() {
        final String IS_TODAY_FIRST_REPORT = "isTodayFirstReport__";
        // A missing key reads as 0, the epoch, which is never today, so the first call ever
        // returns true. When the dates differ the current time is saved, so only the first call on
        // each local day returns true.
        boolean firstReport = !isSameDay(AppPrefs.getInstance().getLong(IS_TODAY_FIRST_REPORT, 0));
        if (firstReport) {
            AppPrefs.getInstance().putLong(IS_TODAY_FIRST_REPORT, System.currentTimeMillis());
        }
        return firstReport;
    }

    private static boolean isSameDay(long timestamp) {
        Date date = new Date(timestamp);
        Date today = new Date();
        // The deprecated Date getters use the default time zone, so "same day" follows the
        // device's local calendar. Year, month and day of month must all match.
        return (date.getYear()
                == today.getYear() && date.getMonth()
                == today.getMonth() && date.getDate()
                == today.getDate());
    }

    private static boolean hasGoogleAccount(Context context) {
        String account = null;
        try {
            // True only when the first com.google account has a non-empty name. Permission or
            // lookup errors are swallowed and give false, which is sent as 1, while true is sent
            // as 2.
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = accounts[0].name;
            }
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(account);
    }

}
