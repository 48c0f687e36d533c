/*
 * Stand-in for the com.sdk.plus wake SDK's EnhActivity (not served): the activity a partner app
 * starts to wake this app. It reports the wake to the app's WakedResultReceiver and closes itself.
 */
package com.sdk.plus;

import android.app.Activity;
import android.os.Bundle;

public class EnhActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WakedResultReceiver.sendWaked(this, "activity");
        finish();
    }
}
