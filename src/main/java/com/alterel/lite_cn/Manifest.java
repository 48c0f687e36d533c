/*
 * Permission names kept as string constants inside a nested permission class.
 */
package com.alterel.lite_cn;

public final class Manifest {
    public static final class permission {
        public static final String GET_PACKAGE_SIZE = "android.permission.GET_PACKAGE_SIZE";
        public static final String JPUSH_MESSAGE = "com.clean.android.baomaclean.permission.JPUSH_MESSAGE";
    }
}
