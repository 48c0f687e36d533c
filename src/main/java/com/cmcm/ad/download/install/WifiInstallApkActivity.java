/*
 * Opens the system package installer for the APK named in its launch intent and reports how the
 * installer returned. The first onResume starts the install with startActivityForResult. Any later
 * onResume schedules finish after 50 ms through the handler. onActivityResult reports a cancel as
 * action 11, any result other than RESULT_FIRST_USER as action 12, clears pending messages and
 * finishes.
 */
package com.cmcm.ad.download.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cmcm.ad.download.report.DownloadReporter;
import com.cmcm.download.DownloadManager;

import java.io.File;

public class WifiInstallApkActivity extends Activity {
    /**
     * Request code used to recognise the installer's result in onActivityResult.
     */
    private final int installRequestCode = 1;
    private final int finishWhat = 1;

    private String pkgName;
    /**
     * Separates the first onResume, which starts the install, from later ones, which close the
     * activity.
     */
    private boolean resumed = false;
    private boolean accOn = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == finishWhat) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            startInstall();
        } else {
            Message msg = Message.obtain();
            msg.what = finishWhat;
            // Finishing is deferred by 50 ms rather than done at once. onActivityResult removes
            // this message if it runs in the meantime.
            handler.sendMessageDelayed(msg, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == installRequestCode) {
            // accOn selects install_type 2 or 1 in the report. RESULT_FIRST_USER produces no
            // report.
            if (resultCode == RESULT_CANCELED) {
                reportResult(pkgName, 11);
            } else if (resultCode != RESULT_FIRST_USER) {
                reportResult(pkgName, 12);
            }
        }

        handler.removeCallbacksAndMessages(null);

        finish();
    }

    private void startInstall() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String path = intent.getStringExtra("filepath");
        pkgName = intent.getStringExtra("pkgName");
        // A missing intent, an empty path or a file that does not exist ends the activity without
        // any report.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        accOn = intent.getBooleanExtra("isAccOn", false);
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri dataUri = Uri.parse(path);
            File file = new File(path);
            if(!file.exists()){
                finish();
                return;
            }
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileProvider = FileProvider.getUriForFile(WifiInstallApkActivity.this,
                        DownloadManager.getInstance().getChannel() + ".TTFileProvider",
                        file);
                installIntent.setDataAndType(fileProvider, "application/vnd.android.package-archive");
            }else {
                installIntent.setDataAndType(dataUri.getScheme()==null ? Uri.fromFile(file) : dataUri, "application/vnd.android.package-archive");
                installIntent.setFlags(0);
            }

            startActivityForResult(installIntent, installRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void reportResult(String packagename, int action) {
        DownloadReporter reporter = new DownloadReporter();
        reporter.reportSync(packagename, null, null, null,
                0, 0, accOn ? 2 : 1, action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
