/*
 * Renders a minute count as localized hours and minutes text built from string resources.
 */
package com.special.power.boost;

import android.content.Context;

import com.special.base.application.BaseApplication;
import com.special.superpower.R;

public class DurationFormatter {
    public static String format(int totalMinutes) {
        // Worked example: 125 minutes gives 2 hours and 5 minutes, so the result is the hour text
        // for 2 followed by the plural minute text for 5.
        int hours = totalMinutes >= 60 ? totalMinutes / 60 : 0;
        int minutes = totalMinutes - (hours * 60);
        Context context = BaseApplication.getAppContext();
        String result = "";
        if (hours >= 1) {
            result = hours + " " + context.getString(R.string.boost_tag_acc_time_hour_text) + " ";
        }
        // Exactly one minute uses the singular resource. Zero minutes add nothing, so 60 returns
        // only the hour part with a trailing space, and 0 returns an empty string.
        if (minutes > 1) {
            return result + minutes + " " + context.getString(R.string.boost_tag_acc_time_min_text);
        } else if (minutes == 1) {
            return result + minutes + " " + context.getString(R.string.boost_tag_acc_time_one_min_text);
        } else {
            return result;
        }
    }
}
