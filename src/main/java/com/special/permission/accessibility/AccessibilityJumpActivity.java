/*
 * Runs the accessibility SDK's permission-enabling flow and returns its outcome to the caller. The
 * scene id and scan flag come from intent extras and each defaults to 1. The app context is
 * registered with the SDK, a setting is built for the scene, and a client is started. When the
 * client reports finish, the activity sets its result and closes, so it is meant to be launched
 * for a result.
 */
package com.special.permission.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alterel.security.accessibilitysuper.client.AccessibilityClient;
import com.alterel.security.accessibilitysuper.client.AccessibilitySetting;
import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;

public class AccessibilityJumpActivity extends Activity {

    private AccessibilityClient accessibilityClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAccessibility();
    }

    /**
     * 初始化无障碍
     */
    private void initAccessibility() {
        Intent intent = getIntent();
        final int sceneId = intent.getIntExtra("permission_scene_id", 1);
        final int needScan = intent.getIntExtra("permission_need_scan", 1);
        ApplicationContextInstance.getInstance().initContext(getApplicationContext());
        AccessibilitySetting accessibilitySetting = new AccessibilitySetting();
        // If initSetting throws, the exception is printed and the client still starts with the
        // setting as constructed.
        try {
            accessibilitySetting.initSetting(sceneId);
        } catch (Exception e){
            e.printStackTrace();
        }
        accessibilityClient = new AccessibilityClient(getApplicationContext(), accessibilitySetting);
        accessibilityClient.start(needScan,
                new AccessibilityClient.IResultCallback() {
                    @Override
                    public void onFinish(int result) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("permission_open_result", result);
                        // RESULT_OK is returned for every outcome. The actual result code is in
                        // the "permission_open_result" extra.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
