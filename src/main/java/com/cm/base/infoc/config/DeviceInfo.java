package com.cm.base.infoc.config;

import android.content.ContentValues;

/**
 * Device fields handed to InfocManager.init by the host app. ReportSerializer builds the common
 * part of a packet from them when kfmt.dat has no common-field definition, and merges
 * toContentValues into the common values.
 */
public interface DeviceInfo {
    ContentValues toContentValues();

    String getCmid();

    String getAndroidId();

    short getMcc();

    short getMnc();

    String getSdkVersion();

    int getAppVersionCode();

    String getChannel();

    String getLanguage();

    String getBrand();

    String getModel();

    String getTimezone();

    String getPackageName();

    String getOsVersion();

    byte getOs();

    short getApiLevel();

    String getUid();

    int getTimestamp();

    String getConfigCmid();
}
