package com.special.utils;

public class Logger {
    public static void errorWithTag(String tag, String msg) {
        Logger2.errorWithTag(tag, msg);
    }
}
