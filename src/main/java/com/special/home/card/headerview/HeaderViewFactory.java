/*
 * Picks the home header variant and its settings from the product id, which is read once when the
 * class loads. Each product id falls into one of three groups: junk-clean, wifi, or cooling. The
 * group decides which header view gets built, which stored preference flag and time the header
 * reads, and how often it refreshes. The same group lists are repeated in every switch, so a new
 * id must be added to each switch to behave consistently.
 */
package com.special.home.card.headerview;

import android.content.Context;
import android.text.format.DateUtils;

import com.special.common.break_animation.ProductIdReader;
import com.special.common.prefs.AppPrefs;
import com.special.utils.LogUtils;

/**
 * 头部视图外观工厂类
 */

public class HeaderViewFactory {

    /**
     * Fixed for the life of the process, so every method below branches on the same id.
     */
    public static final int headerType = ProductIdReader.getProductId();
    /**
     * 创建头部视图逻辑
     *
     * @param context {@link Context}
     * @return 头部视图適配
     */
    public static NewMainHeaderView createHeaderView(Context context) {
        // A null context yields no header at all, so callers must handle a null return.
        if (null == context)
            return null;

        NewMainHeaderView newHeaderView;
        // Example: id 133 falls in the wifi group and gets a WifiMainHeaderView. An unlisted id
        // such as 999 gets the cooling view.
        switch (headerType) {
            case 118:
            case 120:
            case 125:
            case 129:
            case 131:
            case 136:
                LogUtils.error("HeaderView", "垃圾清理降温头卡");
                newHeaderView = new JunkMainHeaderView(context);
                break;
            case 128:
            case 130:
            case 132:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 150:
                newHeaderView = new WifiMainHeaderView(context);
                break;
            case 122:
            case 124:
            case 126:
            case 127:
            // The cooling ids share this branch with default, so any unknown id also builds the
            // cooling header.
            default:
                newHeaderView = new CoolNewMainHeaderView(context);
                break;
        }
        return newHeaderView;
    }

    /**
     * Returns true when the group's stored state says the header has data to show. Unknown ids
     * return false even though they still get the cooling header.
     */
    public static boolean isJunkAvailable() {
        AppPrefs appPreferences = AppPrefs.getInstance();
        switch (headerType) {
            case 118:
            case 120:
            case 125:
            case 129:
            case 131:
            case 136:
                // A last-clean time above zero means a clean has been recorded at least once.
                return appPreferences.getJunkStdLastCleanTime() > 0;

            case 128:
            case 130:
            case 132:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 150:
                return appPreferences.isWifiFlagForNewMainHeader();

            case 122:
            case 124:
            case 126:
            case 127:
                return appPreferences.isCoolingFlagForNewMainHeader();

            // Ids outside all three groups never report data as available.
            default:
                return false;
        }
    }

    /**
     * Returns the stored time value for the id's group, or 0 for ids outside the groups. The junk
     * group returns its last-clean time here.
     */
    public static long getJunkSize() {
        AppPrefs appPreferences = AppPrefs.getInstance();
        switch (headerType) {
            case 118:
            case 120:
            case 125:
            case 129:
            case 131:
            case 136:
                return appPreferences.getJunkStdLastCleanTime();

            case 128:
            case 130:
            case 132:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 150:
                return appPreferences.getWifiTimeForNewMainHeader();

            case 122:
            case 124:
            case 126:
            case 127:
                return appPreferences.getCoolingTimeForNewMainHeader();

            default:
                return 0;
        }
    }

    /**
     * Wifi ids refresh every 20 minutes, which is 1,200,000 ms. All other ids, including unknown
     * ones, refresh every 5 minutes, which is 300,000 ms.
     */
    public static long getRefreshInterval() {
        switch (headerType) {
            case 128:
            case 130:
            case 132:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 150:
                return 20 * DateUtils.MINUTE_IN_MILLIS;
            default:
                return 5 * DateUtils.MINUTE_IN_MILLIS;
        }
    }

}
