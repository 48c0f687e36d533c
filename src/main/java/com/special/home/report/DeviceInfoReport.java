/*
 * Collects device facts at call time: time, a root flag, screen resolution and size, network type
 * and locale. It joins them with the page id and fixed fields into one &-separated key=value
 * string and sends it with InfocReporter.reportEvent under "cm_act_1". Each helper reads the
 * application context and returns the value for one field.
 */
package com.special.home.report;

import com.cmcm.ad.data.util.NetworkUtils;
import com.special.base.application.BaseApplication;
import com.special.common.constants.LocaleInfo;
import com.special.kinfoc.InfocReporter;
import com.special.utils.ScreenUtils;
import com.special.utils.SystemUtils;

import java.util.Locale;

public class DeviceInfoReport {

    public static void report(int pageFrom) {
        // Seconds since the epoch, from wall-clock milliseconds divided by 1000.
        long uptime2 = System.currentTimeMillis() / 1000;
        byte isRoot = (byte) (SystemUtils.isRooted() ? 1 : 0);
        String resolution = getResolution();
        int network = getNetworkType();
        String screenSize = getScreenSize();
        String language = getLocale();
        byte isln = (byte) (isLanguageMatched() ? 1 : 0);
        // Values are concatenated as they are; the last six fields are constants, sent the same on
        // every call.
        String cn = "uptime2=" + uptime2 + "&s=" + isRoot + "&resolution=" + resolution + "&network=" + network + "&screensize=" + screenSize + "&lan=" + language + "&islan=" + isln + "&pagefrom=" + pageFrom + "&usertype=0&showtype=0&showtype_sgame=10&showtype_text=0&grid=0";
        InfocReporter.reportEvent("cm_act_1", cn, true);
    }

    private static String getScreenSize() {
        String screenSize = String.valueOf(ScreenUtils.getScreenDiagonalInches(BaseApplication.getAppContext()));
        // Strings longer than 20 characters are cut to their first 19.
        if (screenSize.length() > 20) {
            screenSize = screenSize.substring(0,19);
        }
        return screenSize;
    }

    private static int getNetworkType() {
        int network = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        // A network type of 0 is sent as 64 instead.
        if (network == 0) {
            network = 64;
        }
        return network;
    }

    private static String getResolution() {
        return ScreenUtils.getScreenWidthPixels(BaseApplication.getAppContext()) + "x" + ScreenUtils.getScreenHeightPixels(BaseApplication.getAppContext());
    }

    private static String getLocale() {
        // The result is LocaleInfo.localeZH with the default country appended, such as localeZH +
        // "CN". If reading the country throws, the exception is dropped and localeZH alone is
        // returned.
        String language = LocaleInfo.localeZH;
        String country = null;
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
        }
        if (country != null) {
            language += country;
        }
        return language;
    }

    private static boolean isLanguageMatched() {
        String lang = null;
        try {
            lang = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }
        // equalsIgnoreCase returns false for a null language, so a failed lookup reports islan as
        // 0.
        return LocaleInfo.localeZH.equalsIgnoreCase(lang);
    }
}
