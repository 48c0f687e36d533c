package com.special.news.config;

import android.content.Context;

import com.cm.content.onews.icon.DeviceInfo;
import com.cm.content.onews.network.NetworkType;

/**
 * Supplies device and network strings to the SDK. Each getter delegates to one DeviceInfo or
 * NetworkType call, except getPlatform, which returns a constant.
 */
public class NewsStrings {
    public String getAppKey(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    /**
     * getUserAgent and getVendor both return DeviceInfo.getBrand, so they always agree.
     */
    public String getUserAgent() {
        return DeviceInfo.getBrand();
    }

    public String getCountry() {
        return DeviceInfo.getModel();
    }

    public String getChannelName() {
        return DeviceInfo.getOsVersion();
    }

    public String getSessionToken(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    /**
     * Of the four MCC and MNC getters, getDeviceId and getPackageVersion read SIM values, and
     * getImei and getProductId read network values.
     */
    public String getDeviceId(Context context) {
        return DeviceInfo.getSimMnc(context);
    }


    public String getPackageVersion(Context context) {
        return DeviceInfo.getSimMcc(context);
    }

    public String getImei(Context context) {
        return DeviceInfo.getNetworkMcc(context);
    }

    public String getProductId(Context context) {
        return DeviceInfo.getNetworkMnc(context);
    }

    public String getChannelId(Context context) {
        return NetworkType.getNetworkName(context);
    }

    public String getVendor(Context context) {
        return DeviceInfo.getBrand();
    }

    public String getPlatform(Context context) {
        return "android";
    }
}
