/*
 * Shows a confirmation dialog before a download or install, using the adsdk_market_cn_download_tip
 * layout, whose message changes when WiFi is connected. In showDownloadDialog, OK starts a
 * download through DownloadHelper. In showDownloadDialogWithUri, OK installs the given url and
 * replaces the progress task with a state-1 task. Both variants report to the listener: 1 for OK,
 * 0 for the cancel button and 3 when the dialog is cancelled by back or an outside touch.
 * Inflation and resources use the constructor's context, while the dialog builder uses the context
 * passed to each show method.
 */
package com.cmcm.ad.download;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.drarivik.cloudconfig.util.NetworkUtil2;
import com.special.utils.ActivityUtils;

public class DownloadTipDialog {


    private Context context;

    /**
     * Passed to startDownload and inspected by the internal callback from initListener.
     */
    private String tipKey;
    private String extra;
    private Callback listener;
    /**
     * Result codes sent to Callback; a cancel that does not come from a button sends the literal 3
     * instead.
     */
    private final int cancelCode = 0;
    private final int okCode = 1;

    private static float ratio = 1.0F;
    private static double threshold = 0.5D;
    private static float scale = 0.0F;
    private static int iconSize = 21;


    public DownloadTipDialog(Context context) {
        this.context = context;
    }

    /**
     * With init true, installs the internal callback so listener is not null.
     */
    public DownloadTipDialog(Context context, boolean init) {
        this(context);
        if (init) {
            initListener();
        }
    }

    /**
     * 展示是否下载弹窗
     */
    public void showDownloadDialog(Context context, final DownloadProgress downloadProgress, final String
            packageName, final String url, final String title, final String iconUrl) {

        // Only the parameter context is checked; the constructor's context must also be valid for
        // inflation.
        if (null == context) {
            return;
        }

        View view = LayoutInflater.from(this.context).inflate(R.layout.adsdk_market_cn_download_tip, null);
        // On WiFi, the layout's default message is replaced with a different tip string.
        if (NetworkUtil2.isWifiConnected(this.context)) {
            ((TextView) view.findViewById(R.id.download_tip_message)).setText(R.string.adsdk_downlaod_dialog_tip_xiaomi);
        }

        DownloadAlertDialog.Builder builder = new DownloadAlertDialog.Builder(context)
                .setTitle(R.string.delete_dlg_notice_tip)
                .setView(view);

        builder.setPositiveButton(this.context.getResources().getString(R.string.btn_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the download first and notifies the listener after it, the
                        // reverse of the install variant.
                        DownloadHelper.getInstance().startDownload(downloadProgress, tipKey, packageName, url, title, iconUrl, "",
                                true, true);
                        if (null != listener) {
                            listener.onResult(okCode);
                        }
                    }
                });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onResult(cancelCode);
                }
            }
        });

        // Reached on back or an outside touch, which the next lines allow, so these cancels report
        // 3 rather than 0.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != listener) {
                    listener.onResult(3);
                }
            }
        });

        DownloadAlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        // Runs after show(); the null checks in applyButtonStyle skip any button the dialog does
        // not have.
        applyButtonStyle(this.context, dlg);

        return;
    }

    /**
     * Sets an internal callback that only inspects tipKey and extra when a result arrives.
     */
    private void initListener() {
        this.listener = new Callback() {
            @Override
            public void onResult(int code) {
                if (!TextUtils.isEmpty(tipKey)) {
                    TextUtils.isEmpty(extra);
                }
            }
        };
    }

    /**
     * Variant for a file that already exists. OK installs url and, if a progress object is given,
     * moves its task to state 1 with the new uri.
     */
    public void showDownloadDialogWithUri(final Context context, String url, Uri
            uri, String packageName, String title, DownloadProgress downloadProgress) {

        if (null == context) {
            return;
        }

        View view = LayoutInflater.from(this.context).inflate(R.layout.adsdk_market_cn_download_tip, null);
        if (NetworkUtil2.isWifiConnected(this.context)) {
            ((TextView) view.findViewById(R.id.download_tip_message)).setText(R.string.adsdk_downlaod_dialog_tip_xiaomi);
        }

        DownloadAlertDialog.Builder builder = new DownloadAlertDialog.Builder(context)
                .setTitle(R.string.delete_dlg_notice_tip)
                .setView(view);

        builder.setPositiveButton(this.context.getResources().getString(R.string.btn_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener hears OK before the install starts.
                        if (null != listener) {
                            listener.onResult(okCode);
                        }
                        DownloadHelper.getInstance().installApk(url, false, true);

                        // Without a progress object, nothing is updated after the install call.
                        if (downloadProgress == null) {
                            return;
                        }

                        // The current task must be non-null because its byte counts are read. The
                        // new task copies load and total with the new uri but not path, url or
                        // title, and setTask then sets state to 1 and takes a speed sample.
                        DownloadState task = downloadProgress.getTask();
                        DownloadState newTask = new DownloadState(1);
                        newTask.setUriProgress(uri, task.getLoad(), task.getTotal());
                        downloadProgress.setTask(newTask);
                    }
                });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onResult(cancelCode);
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != listener) {
                    listener.onResult(3);
                }
            }
        });

        DownloadAlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        applyButtonStyle(this.context, dlg);

        return;
    }

    /**
     * Receives the result codes described above.
     */
    public interface Callback {
        void onResult(int code);
    }

    /**
     * Static helper that does nothing when dlg is null or ActivityUtils reports the context's
     * activity as finishing.
     */
    public static void applyButtonStyle(Context context, DownloadAlertDialog dlg) {
        if (dlg == null) {
            return;
        }
        if (ActivityUtils.isActivityFinishing(context)) {
            return;
        }
        // Each button is looked up again for every call; the positive one gets the "pos" text
        // color and right-side background.
        if (null != dlg.getButton(DialogInterface.BUTTON_POSITIVE)) {
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R
                    .color.adsdk_dialog_text_pos));
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.adsdk_dialog_right_button_bg);
        }

        // The negative button gets the normal text color and left-side background.
        if (null != dlg.getButton(DialogInterface.BUTTON_NEGATIVE)) {
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color
                    .adsdk_dialog_text_normal));
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.adsdk_dialog_left_button_bg);
        }

    }
}
