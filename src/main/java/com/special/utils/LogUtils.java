package com.special.utils;

public class LogUtils {
    public static void d(String tag, String msg) {
        LogUtils2.debug(tag, msg);
    }
}
