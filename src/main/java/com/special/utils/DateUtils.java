/*
 * Counts calendar days, both from a timestamp to today and between two Calendar values.
 * getDaysSince works in the default time zone through the deprecated Date year, month and day
 * fields. getDayDifference returns a signed result.
 */
package com.special.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    private static TimeZone timeZone = null;

    /**
     * 获得指定日期距今天多少天
     */
    public static int getDaysSince(long millis) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        Date olddate = new Date(millis);
        // Both dates are cut to local midnight so that partial days don't count. A date after
        // today gives -1.
        Date newdate = new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
        Date ndate = new Date(olddate.getYear(), olddate.getMonth(), olddate.getDate(), 0, 0, 0);
        long dayDiffLong = newdate.getTime() - ndate.getTime();
        if(dayDiffLong < 0)
            return -1;
        // Adding half a day before dividing rounds to the nearest whole day, which absorbs the
        // one-hour shift of a daylight-saving change: a 23-hour gap becomes 35 hours, and 35 / 24
        // gives 1 day.
        int dayDiff = (int)((dayDiffLong + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000));
        return dayDiff;
    }

    /**
     * 计算2个Calendar之间相差多少天
     */
    public static int getDayDifference(Calendar d1, Calendar d2) {
        boolean reverse = false;
        // Orders the pair so that d1 is the earlier one, and remembers the swap so the result can
        // be negated at the end.
        if (d1.after(d2)) {
            Calendar tempDate = d2;
            d2 = d1;
            d1 = tempDate;
            reverse = true;
        }
        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        int y2 = d2.get(Calendar.YEAR);
        if (d1.get(Calendar.YEAR) != y2) {
            // The clone keeps the year steps from changing the caller's Calendar. Each pass adds
            // the length of d1's current year: Dec 31 2023 (day 365) to Jan 1 2024 (day 1) starts
            // at -364 and adds 365, giving 1.
            d1 = (Calendar) d1.clone();
            do {
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }
        if (reverse)
            days = 0 - days;
        return days;
    }
}
