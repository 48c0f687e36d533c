/*
 * Classifies a file age in milliseconds against one- to four-year marks, counting a year as 364
 * days. The isOver methods test strictly past a mark, and the isAbout methods test an open window
 * five days either side of it.
 */
package com.special.picturerecovery.helper;

public class FileAgeRanges {

    private static final long DAY_IN_ONEYEAR = 364;//一年按364天计
    /**
     * The 24L keeps the arithmetic in long; 4 * 364 * 86,400,000 = 125,798,400,000 would overflow
     * int.
     */
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    public static boolean isOverFourYears(long age) {
        long expected = 4 * DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected;
    }

    public static boolean isOverThreeYears(long age) {
        long expected = 3 * DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected;
    }

    public static boolean isOverTwoYears(long age) {
        long expected = 2 * DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected;
    }

    public static boolean isOverOneYear(long age) {
        long expected = DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected;
    }

    public static boolean isAboutFourYears(long age) {
        long expected = 4 * DAY_IN_ONEYEAR * MS_PER_DAY;
        // Both bounds are exclusive; for one year the window is ages strictly between 359 and 369
        // days.
        return age > expected - 5 * MS_PER_DAY && age < expected + 5 * MS_PER_DAY;
    }

    public static boolean isAboutThreeYears(long age) {
        long expected = 3 * DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected - 5 * MS_PER_DAY && age < expected + 5 * MS_PER_DAY;
    }

    public static boolean isAboutTwoYears(long age) {
        long expected = 2 * DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected - 5 * MS_PER_DAY && age < expected + 5 * MS_PER_DAY;
    }

    public static boolean isAboutOneYear(long age) {
        long expected = DAY_IN_ONEYEAR * MS_PER_DAY;
        return age > expected - 5 * MS_PER_DAY && age < expected + 5 * MS_PER_DAY;
    }

    /**
     * check if age is in any date range
     *
     * @param age the age of file
     * @return true if age is in any date range
     */
    public static boolean isInAnyRange(long age) {
        // Over one year covers every age past 364 days and the one-year window covers 359 to 369
        // days, so the later checks add nothing; the result is true exactly when age exceeds 359
        // days.
        if (isOverOneYear(age)) {
            return true;
        }

        if (isOverTwoYears(age)) {
            return true;
        }

        if (isOverThreeYears(age)) {
            return true;
        }

        if (isOverFourYears(age)) {
            return true;
        }

        if (isAboutOneYear(age)) {
            return true;
        }

        if (isAboutTwoYears(age)) {
            return true;
        }

        if (isAboutThreeYears(age)) {
            return true;
        }

        if (isAboutFourYears(age)) {
            return true;
        }
        return false;
    }
}
