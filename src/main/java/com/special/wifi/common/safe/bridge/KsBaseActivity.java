/*
 * Base activity that hides the title bar and registers itself in ActivityStack for its lifetime.
 * It drives ScanServiceProxy through the lifecycle: suspend on a low-priority thread at creation,
 * flush at start, resume at stop. It also finishes on back press and sets the status bar color
 * from a resource.
 */
package com.special.wifi.common.safe.bridge;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.ui.ActivityStack;
import com.special.wifi.common.ui.StatusBarUtil;

public class KsBaseActivity extends FragmentActivity {
    private boolean resumed = false;
    private boolean firstResume = true;


    /**
     * Runs the suspend call off the main thread at lowest priority, and any exception is dropped.
     */
    private class BackgroundThread2 extends Thread {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                runTask();
            } catch (Exception e) {
            }
        }

        private void runTask() {
            ScanServiceProxy.suspend();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.add(this);
        new BackgroundThread2().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScanServiceProxy.flush();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ScanServiceProxy.resume();
    }

    public void setStatusColor(int color) {
        applyStatusColor(color, false);
    }

    /**
     * 更改状态栏背景颜色
     *
     * @param color     状态栏背景色的资源 ID
     * @param isSupport 为 true 时不做更改
     */
    public void applyStatusColor(int color, boolean isSupport) {
        if (!isSupport) {
            // The color argument is a resource ID that is resolved here, not an ARGB value.
            StatusBarUtil.setStatusBarColor2(this, getResources().getColor(color));
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ActivityStack.remove(this);
    }

    public Context asContext() {
        return this;
    }


}
