/*
 * An activity with no content view of its own that shows a dialog asking the user to choose
 * another Wi-Fi network. Confirming opens the system Wi-Fi settings and dismisses the dialog, and
 * the dismiss listener then finishes the activity. The cancel button finishes the activity
 * directly, so either button closes it.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.alterel.wifi.R;
import com.special.common.break_animation.ActivityLauncher;
import com.special.wifi.common.controls.dialog.DialogActions;
import com.special.wifi.common.controls.dialog.DialogDelegate;

public class WifiActionRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showWifiSettingsDialog(this);
    }

    public void showWifiSettingsDialog(Context context) {
        final int okText = R.string.scan_wifi_choose_other_btn;
        final int title = R.string.scan_wifi_choose_other;

        final DialogActions dialog = new DialogDelegate(context, 1);

        dialog.setTitleRes(title);
        dialog.setOkText(okText);
        dialog.setCancelText(R.string.intl_general_btn_cancel);

        // NEW_TASK starts the settings screen in its own task. The dismiss that follows triggers
        // onDismiss, which finishes this activity.
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ActivityLauncher.launch(WifiActionRouterActivity.this , intent);

                dialog.dismiss();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // Lets a touch outside the dialog cancel it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
