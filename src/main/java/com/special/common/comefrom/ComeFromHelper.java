package com.special.common.comefrom;

import android.app.Activity;

import com.special.common.result.ResultPageHelper;
import com.special.connector.result.bean.ResultPageData;

/**
 * The come-from rules of ResultPageHelper under the names the boost screen uses.
 */
public class ComeFromHelper {
    public static boolean interceptBack(int comeFrom, Activity activity) {
        return ResultPageHelper.navigateToSplashIfNeeded(comeFrom, activity);
    }

    public static void prepareResultData(int comeFrom, ResultPageData data) {
        ResultPageHelper.applyGoToPage(comeFrom, data);
    }
}
