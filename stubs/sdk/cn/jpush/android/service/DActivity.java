/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.service.DActivity (not served): the
 * activity other apps' SDKs start to wake this app. It tells the app's WakedResultReceiver about
 * the wake and closes itself.
 */
package cn.jpush.android.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent wake = new Intent(WakedResultReceiver.ACTION_WAKED);
        wake.setPackage(getPackageName());
        wake.putExtra(WakedResultReceiver.EXTRA_WAKE_TYPE, WakedResultReceiver.WAKE_TYPE_ACTIVITY);
        sendBroadcast(wake);
        finish();
    }
}
