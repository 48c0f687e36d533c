/*
 * Activity that JPush launches to wake the app. onCreate runs the DActivity setup, passes the
 * activity to KeepTaskOnepxActivity.keepTask and logs the current registration ID. onNewIntent and
 * onDestroy only log after calling the base class.
 */
package com.special.push.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.DActivity;

import com.special.common.onePxForTask.KeepTaskOnepxActivity;
import com.special.utils.LogUtils;

public class JpushAliveActivity extends DActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeepTaskOnepxActivity.keepTask(this);
        LogUtils.info("JpushAliveActviity", "JPush activity onCreate==============");
        // Reads the ID that JPush holds at this moment, which is only logged.
        String regestrationId = JPushInterface.getRegistrationID(this);
        LogUtils.info("JpushAliveActviity", "JPushInterface.getRegistrationID(context)=" + regestrationId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info("JpushAliveActviity", "JPush activity onNewIntent==============");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info("JpushAliveActviity", "JPush Alive activity onDestroy==============");
    }
}
