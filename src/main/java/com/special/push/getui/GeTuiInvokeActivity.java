/*
 * Activity that the push SDK launches to wake the app. On creation it logs and passes itself to
 * KeepTaskOnepxActivity.keepTask after the base class setup.
 */
package com.special.push.getui;

import android.os.Bundle;

import com.sdk.plus.EnhActivity;
import com.special.common.onePxForTask.KeepTaskOnepxActivity;
import com.special.utils.Logger;

/**
 * 接收个推拉起
 */
public class GeTuiInvokeActivity extends EnhActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("GeTuiInvokeActivity");
        KeepTaskOnepxActivity.keepTask(this);
    }
}
