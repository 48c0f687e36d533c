/*
 * Wraps an AlertDialog2 around an inflated guide layout. The constructor inflates the layout,
 * finds its views, and builds the dialog as not cancelable but canceled on outside touch.
 * configure fills in the title, message, button text and picture background. Both the close view
 * and the confirm button go through one click listener, which reports the operation, calls the
 * external listener and dismisses. show() reports a show only when the dialog was not already
 * visible.
 */
package com.special.permission.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.permission.entrance.R;
import com.special.permission.report.MainpageDozeReport;
import com.special.widgets.dialog.AlertDialog2;

/**
 * 权限引导弹窗
 */
public class PermissionGuideDialog {

    private Context context;
    private AlertDialog2 dialog;
    private View contentView;
    /** 弹窗上按钮的点击动作处理 */
    private View.OnClickListener closeListener;
    private View.OnClickListener confirmListener;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private RelativeLayout picContainer;
    /**
     * Reports operation codes: 1 when shown, 2 on confirm, 3 on close.
     */
    private MainpageDozeReport stats = new MainpageDozeReport();

    public PermissionGuideDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.back_doze_guide_dialog, null);
        // The order matters: bindViews and createDialog both use contentView, so inflation must
        // come first.
        bindViews();
        createDialog();
    }

    /**
     * An empty or null string leaves the layout's own text unchanged.
     */
    public void configure(String title, String message, String buttonText, int resId) {
        setTitle(title);
        setMessage(message);
        setButtonText(buttonText);
        setBackground(resId);
    }

    public void setTitle(String title) {
        if (dialog == null) {
            return;
        }
        setTextIfNotEmpty(titleView, title);
    }

    public void setMessage(String message) {
        if (dialog == null) {
            return;
        }
        setTextIfNotEmpty(messageView, message);
    }

    private void setButtonText(String text) {
        if (dialog == null) {
            return;
        }
        setTextIfNotEmpty(confirmButton, text);
    }

    private void setTextIfNotEmpty(TextView textView, String target) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(target)) {
            textView.setText(target);
        }
    }

    private void setBackground(int bg) {
        if (dialog == null || picContainer == null) {
            return;
        }
        picContainer.setBackgroundResource(bg);
    }

    public void setCloseListener(View.OnClickListener listener) {
        // Listeners are read at click time, so they can be set any time before a click. With null,
        // a click only reports and dismisses.
        this.closeListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    private void createDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
        builder.setView(contentView);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(true);
        dialog = builder.create();
        setKeyListener();
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // If the dialog is already visible, nothing happens, so a repeated call neither shows it
        // twice nor reports twice.
        if (!isDialogShowing()) {
            dialog.show();
            // Runs after show(), once the window and its decor view exist.
            blockTouchEvents();
            stats.reportDozeOperation((byte) 1);
        }
    }

    private void setKeyListener() {
        if (dialog == null) {
            return;
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns false for every key, so default key handling always runs.
                return false;
            }
        });
    }

    private void blockTouchEvents() {
        if (contentView == null) {
            return;
        }
        // contentView是布局view，dialog.getWindow().getDecorView()是Window窗口
        if (dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null) {
            return;
        }
        // The listener returns false, so touches are not consumed and go on to normal handling.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close calls the external listener before reporting and dismissing. Confirm reports
            // first, then calls the listener, then dismisses. Clicks from any other view id are
            // ignored.
            if (v.getId() == R.id.asg_dialog_close) {
                // 关闭
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                stats.reportDozeOperation((byte) 3);
                dismissDialog();
            } else if (v.getId() == R.id.asg_dialog_btn) {
                // 立即开启
                stats.reportDozeOperation((byte) 2);
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismissDialog();
            }
        }
    };

    private void bindViews() {
        titleView = (TextView) contentView.findViewById(R.id.asg_dialog_tv_title);
        messageView = (TextView) contentView.findViewById(R.id.asg_dialog_tv_message);
        picContainer = (RelativeLayout) contentView.findViewById(R.id.asg_dialog_pic);
        confirmButton = (Button) contentView.findViewById(R.id.asg_dialog_btn);
        // Both clickable views share one listener and are told apart by view id.
        confirmButton.setOnClickListener(buttonClickListener);
        contentView.findViewById(R.id.asg_dialog_close).setOnClickListener(buttonClickListener);
    }

}
