/*
 * Wraps the scanning panel views of a host Activity: on construction it binds views and
 * animations, then configures the shield view. startScanning spins a light image and starts a
 * background thread that polls until the shield reports ready. Once ready, the thread posts to a
 * Handler that shows the panel with or without animation; only the non-animated path calls the
 * completion listener. If the shield never reports ready within about 10 s, nothing is shown. The
 * other methods forward progress, reset, stop, text, color and listeners to the views.
 */
package com.ex.security;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.utils.BrandUtils;
import com.special.utils.ScreenUtils;
import com.special.widgets.view.ScanningShieldView;

/**
 * Class : SecurityScanningPanel
 * Desc  : 扫描界面
 */
public class SecurityScanningPanel {
    /**
     * Written by the shield's ready callback and polled by the thread from startScanning; volatile
     * makes the write visible to that thread.
     */
    private volatile boolean scanFinished = false;

    public interface ScanCompleteListener {
        void onComplete();
    }
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the panel; message 1 from the polling thread is handled there.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The views belong to the activity, so messages that arrive after it starts finishing
            // are dropped.
            if(activity == null || activity.isFinishing())
                return;
            switch (msg.what){
                case 1:
                    // Unboxes the Boolean that startScanning stored in the message.
                    boolean animate = (boolean) msg.obj;
                    if(animate) {
                        showPanel();
                    } else {
                        // Only this immediate path calls onComplete; the animated path leaves
                        // completion to the animation listeners.
                        showPanelImmediately();
                        if(completeListener != null)
                            completeListener.onComplete();
                    }
                default:
                    break;
            }
        }
    };

    private Activity activity;
    private ScanCompleteListener completeListener;

    // views
    private View containerView;
    private View panelView;
    private View coverView;
    private View circleView;
    private ImageView lightImage;
    private TextView infoText;
    private Button cancelButton;
    private ShadowText numberText;

    private ScanningShieldView shieldView;

    // animations
    private Animation panelInAnimation;
    private Animation panelOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private Animation scanAnimation;


    /**
     * The activity's layout must already be set, because bindViews looks views up by id; bindViews
     * also has to run first because setupShield uses shieldView.
     */
    public SecurityScanningPanel(Activity activity, ScanCompleteListener completeListener){
        this.activity = activity;
        this.completeListener = completeListener;

        bindViews();

        setupShield();
    }

    private void bindViews() {
        containerView = activity.findViewById(R.id.layout_scanning_container);
        panelView = activity.findViewById(R.id.layout_scanning_panel);
        coverView = activity.findViewById(R.id.layout_masking_cover);
        shieldView = activity.findViewById(R.id.scanning_shield_view);
        circleView = activity.findViewById(R.id.scanning_circle_view);
        lightImage = activity.findViewById(R.id.scanning_light_Iv);
        scanAnimation = AnimationUtils.loadAnimation(activity, R.anim.scan_circle);
        scanAnimation.setInterpolator(new LinearInterpolator());

        numberText = activity.findViewById(R.id.shadow_text);
        numberText.setMaxTextSize(ScreenUtils.dpToPx(activity, 78));
        numberText.setNumber("0");
        numberText.setUnit("%");
        // Ten colors, all white, so every entry the text view draws looks the same.
        numberText.setColors(new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
                Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE});
        numberText.setShadowTextBackgroundColor(activity.getResources().getColor(R.color.white));
        infoText = activity.findViewById(R.id.tv_scanning_info);
        cancelButton = activity.findViewById(R.id.btn_canel);

        panelInAnimation = AnimationUtils.loadAnimation(activity, R.anim.float_up_in);
        panelOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.float_up_out);
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

        shieldView.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.GONE);
        // An empty listener makes the cover clickable, so it consumes taps instead of passing them
        // to views beneath it.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setupShield() {
        long startTime = System.currentTimeMillis();

        // Half of (screen height minus 50dp). For example, a 1920 px screen at density 3 gives
        // (1920 - 150) / 2 = 885.
        int offsetX = BrandUtils.getScreenHeight(activity) - ScreenUtils.dpToPx(activity, 50);
        offsetX = offsetX / 2;

        configureShield(new ScanningShieldView.OnReadyCallback() {
            @Override
            public void onReady() {
                // The only place that sets the ready flag the polling thread waits on.
                scanFinished = true;
            }
        }, R.drawable.privacy_scanning_shield, R.drawable.privacy_scanning_shield_on, offsetX, BrandUtils.getScreenWidth(activity));

        Context ctx = activity.getApplicationContext();
        int ow = offsetX < ScreenUtils.dpToPx(ctx, 215) ? ScreenUtils.dpToPx(ctx, 215) : offsetX;
        int w = ow - ScreenUtils.dpToPx(ctx, 99);
        if (w >= 328) {
            ScreenUtils.dpToPx(ctx, 163);
        }
        ScreenUtils.dpToPx(ctx, 99);
    }

    /**
     * isAnimate picks an animated slide-in or an immediate show once the shield is ready.
     */
    public void startScanning(boolean isAnimate){
        lightImage.startAnimation(scanAnimation);

        new Thread("SecurityScanningPanel_start"){
            @Override
            public void run() {
                int timeoutSeconds = 0;
                while(!scanFinished) {
                    // The counter is pre-incremented, so the thread gives up after 99 sleeps of
                    // 100 ms, about 9.9 s, and posts nothing.
                    if(++timeoutSeconds >= 100)return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = handler.obtainMessage(1);
                // Autoboxed to Boolean so handleMessage can read it back from msg.obj.
                msg.obj = isAnimate;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void configureShield(ScanningShieldView.OnReadyCallback callback, int backgroundResId,
                                int foregroundResId, int offsetX, int width) {
        shieldView.setupShield(callback, backgroundResId, foregroundResId, offsetX, width);
    }

    public ScanningShieldView getShieldView() {
        return shieldView;
    }

    /**
     * percent is a 0 to 1 fraction and the label truncates it: 0.456 is shown as 45.
     */
    public void setPercent(float percent) {
        if (null != shieldView) {
            shieldView.setPercent(percent);
        }
        if (null != numberText) {
            numberText.setNumber(String.valueOf((int) (percent * 100)));
        }
    }

    /**
     * Puts the shield back to its start state and the label back to 0.
     */
    public void reset() {
        if (null != shieldView) {
            shieldView.reset();
        }
        if (null != numberText) {
            numberText.setNumber("0");
        }
    }

    /**
     * Stops the spinning light and releases the shield view.
     */
    public void stop() {
        lightImage.clearAnimation();
        if (null != shieldView) {
            shieldView.release();
        }
    }

    public void setPanelColor(int color) {
        panelView.setBackgroundColor(color);
    }
    public void setInfoText(String text){
        infoText.setText(text);
    }

    /**
     * A null listener is ignored, so the button keeps any earlier one.
     */
    public void setCancelListener(View.OnClickListener listener){
        if(null != listener){
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Despite its name, this sets the shield's twinkling-finished callback; a null listener is
     * ignored.
     */
    public void setScanCompleteListener(ScanningShieldView.TwinklingFinishedCallback listener){
        if(null != listener){
            shieldView.setAllTwinklingFinishedCallback(listener);
        }
    }

    /**
     * Setting a listener replaces any earlier one on the same shared animation instance.
     */
    public void setPanelInListener(Animation.AnimationListener listener) {
        if (null != panelInAnimation) {
            panelInAnimation.setAnimationListener(listener);
        }
    }
    public void setPanelOutListener(Animation.AnimationListener listener) {
        if (null != panelOutAnimation) {
            panelOutAnimation.setAnimationListener(listener);
        }
    }

    /**
     * Runs only when the container is GONE; both views are made visible before their in-animations
     * start so the animations are drawn.
     */
    public void showPanel() {
        if(null != containerView && null != coverView) {
            if (containerView.getVisibility() == View.GONE) {
                containerView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                containerView.startAnimation(panelInAnimation);
                coverView.startAnimation(fadeInAnimation);
            }
        }
    }
    /**
     * Only starts the out-animations and leaves visibility unchanged, so showPanel does nothing
     * until the container is set to GONE elsewhere.
     */
    public void hidePanel() {
        if(null != containerView && null != coverView) {
            if (containerView.getVisibility() == View.VISIBLE) {
                containerView.startAnimation(panelOutAnimation);
                coverView.startAnimation(fadeOutAnimation);
            }
        }
    }
    /**
     * Same visibility switch as showPanel, but with no animations.
     */
    public void showPanelImmediately() {
        if(null != containerView && null != coverView) {
            if (containerView.getVisibility() == View.GONE) {
                containerView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshVisibility() {
        if(null != containerView && null != coverView) {
            containerView.getVisibility();
        }
    }
}
