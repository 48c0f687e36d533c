/*
 * Shows the about screen: the version name, a logo, an underlined privacy-policy link that routes
 * to "/splash/SplashWebViewActivity" with launch 6, and a rights line from AppConfig. A
 * multi-click on the logo builds device-info text and shows it in an "Eggs" dialog. That dialog's
 * neutral button toggles logging, and a multi-click on its message opens EasterEggDialog. onCreate
 * also names a temporary file under the app's external data directory, and onDestroy deletes that
 * file if it exists.
 */
package com.special.setting.aboutus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.activity.BaseActivity;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.setting.R;
import com.special.setting.config.AppConfig;
import com.special.setting.easteregg.ClickCounter;
import com.special.setting.easteregg.EasterEggDialog;
import com.special.setting.service.LogService;
import com.special.utils.LogUtils;
import com.special.utils.Logger;
import com.special.utils.StatusBarTint;
import com.special.widgets.dialog.AlertDialog2;

import java.io.File;

@Route(path = "/setting/CnAboutActivity")
public class CnAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity_about_cn);
        StatusBarTint.setStatusBarResColor(this, (ViewGroup) findViewById(R.id.rootview), R.color.set_main_bg_color);
        initViews();
        // getAppCacheDir can return null; java.io.File treats a null parent as no parent, so the
        // name then resolves as a bare relative path.
        tempFile = new File(CnAboutActivity.getAppCacheDir(getPackageName()), "cm_tmp.jpg");
    }

    private void initViews() {
        String versionName = AppStorage.getVersionName();

        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        // The resource format string receives the version name as its only argument.
        aboutVersion.setText(String.format(getString(R.string.set_about_content_version),
                versionName));

        ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
        // ClickCounter decides what counts as a multi-click; logoClickListener then opens the
        // device-info dialog.
        ClickCounter.setDefaultMultiClickListener(imgLogo, logoClickListener);

        TextView privacyPolicy = (TextView) findViewById(R.id.about_privacy_policy);
        String policyUrl = "<u>" + getString(R.string.set_settings_privacy_policy) + "<u>";
        // Html.fromHtml turns the u tag into an underline span, so the label reads as a link.
        privacyPolicy.setText(Html.fromHtml(policyUrl));
        // Tapping opens the route with the int extra "launch" set to 6.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入隐私
                ARouter.getInstance().build("/splash/SplashWebViewActivity").withInt
                        ("launch", 6).navigation();
            }
        });
        TextView tv = (TextView) findViewById(R.id.about_rights_reserved);
        tv.setText(AppConfig.getInstance().getConfig(this));
    }

    private ClickCounter.OnMultiClickListener logoClickListener = new
            ClickCounter.OnMultiClickListener() {
                @Override
                public void onClick(View v) {
                    // The id check keeps this listener tied to the logo even if it is attached to
                    // another view.
                    if (v.getId() == R.id.img_logo) {
                        showDeviceInfo();
                    }
                }
            };


    /**
     * Public and View-taking, which is the signature that layout android:onClick handlers use;
     * only btn_back_main finishes the screen, and any other id is ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back_main) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks let onDestroy run even when the file was never created on disk.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    private File tempFile;

    private void showDeviceInfo() {
        // Each line is "label: value" ended by a newline, except the last, so the dialog text has
        // no trailing blank line.
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("ChannelId: ").append(ActivityLauncher.getChannelId()).append
                ("\n");
        contentBuilder.append("AID: ").append(ActivityLauncher.getAid()).append("\n");
        contentBuilder.append("DeviceID: ").append(ActivityLauncher.getDeviceId(this)).append
                ("\n");
        // IID is a fixed literal, unlike the other values, which are read at call time.
        contentBuilder.append("IID: ").append("20210926145647").append("\n");
        contentBuilder.append("版本信息: ").append(AppStorage.getVersionCode()).append
                ("\n");
        // The log line shows 打开 when LogUtils.debugEnabled is true and 关闭 otherwise.
        contentBuilder.append("日志状态: ").append(LogUtils.debugEnabled ? "打开" : "关闭").append("\n");
        contentBuilder.append("极光Regid：").append(AppPrefs.getInstance().getJpushRegid());
        showInfoDialog(contentBuilder.toString());
    }

    private AlertDialog2.Builder createDialog() {
        AlertDialog2.Builder builder = new AlertDialog2
                .Builder(CnAboutActivity.this)
                .setTitle("Eggs")
                .setPositiveButton(R.string.set_confirm, null);

        // The label names the action a press will take: 打开日志 while logging is off, 关闭日志 while it
        // is on. The positive button gets no listener of its own.
        String pos = !LogUtils.debugEnabled ? "打开日志" : "关闭日志";
        builder.setNeutralButton(pos, debugToggleListener);
        return builder;
    }

    private DialogInterface.OnClickListener debugToggleListener = new DialogInterface
            .OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flag flips before the intent is built, so "isDebug" carries the new state.
            // Logger is set to the same value.
            LogUtils.debugEnabled = !LogUtils.debugEnabled;
            Logger.enabled = LogUtils.debugEnabled;
            //关闭||启动日志服务
            Intent service = new Intent(CnAboutActivity.this, LogService.class);
            service.putExtra("isDebug", LogUtils.debugEnabled);
            // The service is sent the intent with the new flag, and a stop request with the same
            // Intent object follows immediately.
            startService(service);
            stopService(service);
        }
    };

    private void showInfoDialog(String msg) {

        AlertDialog2 alertDialog2 = createDialog()
                .setMessage(msg)
                .create();
        alertDialog2.show();
        // The message view is touched only after show(), then made selectable so the device info
        // can be copied.
        alertDialog2.getMessageView().setTextIsSelectable(true);
        // A multi-click on the message text calls EasterEggDialog.show2 with this activity.
        ClickCounter.setDefaultMultiClickListener(alertDialog2.getMessageView(), new ClickCounter.OnMultiClickListener() {
            @Override
            public void onClick(View v) {
                EasterEggDialog
                        .show2(CnAboutActivity.this);
            }
        });
    }

    /**
     * 得到外部存储中应用的数据目录，格式：{path}/Android/data/{packageName}
     *
     * @param packageName
     * @return 外部存储路径或包名为空时返回 null
     */
    public static File getAppCacheDir(String packageName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: external path /storage/emulated/0 and package a.b give
        // /storage/emulated/0/Android/data/a.b.
        return TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName) ? null : new File(path,
                "Android/data/" + packageName);
    }

}
