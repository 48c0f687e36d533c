/*
 * Resolves colors through the application context's resources. It also switches that context's
 * Resources between night and day mode by rewriting uiMode and pushing the change with
 * updateConfiguration.
 */
package com.cm.content.onews.theme;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.ColorRes;

import com.special.news.channel.AppEnvUtils;

public class ThemeHelper {

    public static int getColorRes(@ColorRes int id) {
        return AppEnvUtils.getAppContext().getResources().getColor(id);
    }

    public static void setNightMode(boolean isNight) {
        Resources resources = AppEnvUtils.getAppContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (isNight) {
            // uiMode is assigned rather than combined, so afterwards it holds only the night flag
            // value.
            configuration.uiMode = Configuration.UI_MODE_NIGHT_YES;
        } else {
            configuration.uiMode = Configuration.UI_MODE_NIGHT_NO;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
