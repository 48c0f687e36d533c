/*
 * When JPush reports a registration, stores the registration ID in AppPrefs and logs it.
 */
package com.special.push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import com.special.common.prefs.AppPrefs;
import com.special.utils.LogUtils;

public class JpushCustomMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onRegister(Context context, String registrationId) {
        // Saves the ID from JPushInterface; the registrationId parameter is not used.
        AppPrefs.getInstance().setJpushRegid(JPushInterface.getRegistrationID(context));
        // Calls getRegistrationID a second time for the log, so the logged value is whatever JPush
        // returns at that call.
        LogUtils.info("JpushCustomMessageReceiver", "onRegister(), JPushInterface.getRegistrationID(context)=" + JPushInterface.getRegistrationID(context));
    }
}
