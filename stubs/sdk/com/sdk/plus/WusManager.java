/*
 * Stand-in for the com.sdk.plus wake SDK's WusManager (a vendor keep-alive SDK, not served). Only
 * the members the app calls. The app registers the activity and the service partner apps may start
 * to wake it; init gives the device its client id (made here and kept in the SDK's preferences, as
 * the SDK keeps the id its server gave it), tells it to the app's WakedResultReceiver and starts the
 * registered service to keep the app alive.
 */
package com.sdk.plus;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class WusManager {
    private static final WusManager instance = new WusManager();

    private static final String PREFS = "wus_sdk";
    private static final String KEY_CID = "cid";

    private Class<? extends Activity> userActivity;
    private Class<? extends Service> userService;

    public static WusManager getInstance() {
        return instance;
    }

    public void registerUserActivity(Class<? extends Activity> activityClass) {
        userActivity = activityClass;
    }

    public void registerUserService(Class<? extends Service> serviceClass) {
        userService = serviceClass;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString(KEY_CID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CID, cid).commit();
        }
        Intent intent = new Intent(WakedResultReceiver.ACTION_RESULT);
        intent.setPackage(app.getPackageName());
        intent.putExtra(WakedResultReceiver.EXTRA_CID, cid);
        app.sendBroadcast(intent);
        if (userService != null) {
            app.startService(new Intent(app, userService));
        }
    }
}
