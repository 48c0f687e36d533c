/*
 * Shows a prompt view as an overlay at the bottom of the window for two seconds; its button opens
 * WifiPhotoRecoveryActivity. show dismisses any earlier view first, and removeRunnable serves both
 * as the delayed auto-hide and as the immediate removal used by dismiss.
 */
package com.special.picturerecovery.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.special.base.application.BaseApplication;
import com.special.picturerecovery.R;
import com.special.picturerecovery.WifiPhotoRecoveryActivity;
import com.special.utils.ScreenUtils;

public class RecoveryToast {

    /**
     * Holds the most recently shown view; it is not cleared after removal, so later dismiss calls
     * try to remove it again.
     */
    View view;
    private Context context;
    private WindowManager windowManager;
    private Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            if (windowManager != null && view != null) {
                try {
                    // removeView throws when the view is no longer attached; catching it lets
                    // dismiss run any number of times.
                    windowManager.removeView(view);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public RecoveryToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        dismiss();
        view = View.inflate(context, R.layout.toast_pic_recovery, null);
        TextView tvBtn = (TextView) view.findViewById(R.id.tv_btn);
        tvBtn.setClickable(true);
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context, so the start does not depend on the context this
                // toast was built with.
                WifiPhotoRecoveryActivity.start(BaseApplication.getAppContext());
            }
        });
        // A 0 measure spec is UNSPECIFIED, so the view measures to its natural height, which then
        // sets the window height.
        view.measure(0, 0);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.height = view.getMeasuredHeight();
        layoutParams.gravity = Gravity.BOTTOM;
        int dp46 = ScreenUtils.dipToPx(context, 46.0f);
        // With BOTTOM gravity, y lifts the window 46dp up from the bottom edge.
        layoutParams.y = dp46;
        windowManager.addView(view, layoutParams);

        // Posted on the view itself so that dismiss can cancel it through the same view's
        // removeCallbacks.
        view.postDelayed(removeRunnable, 2000);
    }

    public void dismiss() {
        if (view != null) {
            view.removeCallbacks(removeRunnable);
        }
        removeRunnable.run();
    }
}
