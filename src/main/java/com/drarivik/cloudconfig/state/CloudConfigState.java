package com.drarivik.cloudconfig.state;

import android.content.Context;

/**
 * What the host app hands the cloud config at start: its context, channel and product key.
 */
public class CloudConfigState {
    private static Context context;
    private static String channel = "";
    private static String productKey = "";
    private static boolean updateEnabled;
    private static boolean debug;
    private static volatile boolean initialized;

    public static void initContext(Context ctx) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * @param updateEnabled whether this app fetches config from the server
     * @param debug         whether the config of the server's test channel is asked for
     */
    public static void init(String channel, String productKey, boolean updateEnabled, boolean debug) {
        CloudConfigState.channel = channel == null ? "" : channel;
        CloudConfigState.productKey = productKey == null ? "" : productKey;
        CloudConfigState.updateEnabled = updateEnabled;
        CloudConfigState.debug = debug;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getProductKey() {
        return productKey;
    }

    public static boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public static boolean isDebug() {
        return debug;
    }
}
