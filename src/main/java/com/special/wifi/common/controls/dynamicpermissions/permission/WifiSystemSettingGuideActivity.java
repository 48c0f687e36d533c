/*
 * Guide shown over a settings screen that tells the user which permissions to turn on. start packs
 * the caller's Bundle into an explicit intent, and onCreate reads the title, the permission labels
 * and the permission names from those extras. A single label shows a one-permission panel, several
 * labels fill a list through HelpGuideAdapter, and once the track layout is first laid out a hand
 * and switch-thumb animation plays. The back key and the close control both finish with no
 * transition animation.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alterel.wifi.R;
import com.special.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SystemSettingGuideActivity
 * 支持同类权限列表
 * 支持不同类权限列表
 */
public class WifiSystemSettingGuideActivity extends Activity {

    private ListView permissionList;
    private TextView titleView;
    private FrameLayout trackLayout;
    private LinearLayout singlePermissionLayout;
    private TextView contentView;
    private ImageView handView;
    private ImageView thumbView;
    private HelpGuideAdapter adapter;
    private ArrayList<String> permissionNames;

    public static void start(Context context, Bundle params) {
        Intent intent = new Intent();
        // setClassName with a Context resolves the class name inside the caller's own package.
        intent.setClassName(context, "com.special.wifi.common.controls.dynamicpermissions.permission.WifiSystemSettingGuideActivity");
        if (params != null) {
            intent.putExtras(params);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_scan_help_activity_system_setting_guide);
        // initViews must run before showPermissions, which writes to the views it finds.
        initViews();
        showPermissions();
    }

    private void initViews() {
        titleView = findViewById(R.id.system_setting_guide_tv_title);

        // 关闭事件
        findViewById(R.id.system_setting_guide_close_layout).setOnClickListener(new CloseClickListener());

        handView = findViewById(R.id.system_setting_guide_hand);
        singlePermissionLayout = findViewById(R.id.one_permission_layout);
        trackLayout = findViewById(R.id.system_setting_guide_track_layout);
        thumbView = findViewById(R.id.system_setting_guide_thumb_btn);
        contentView = findViewById(R.id.system_setting_guide_tv_content);
        permissionList = findViewById(R.id.permission_listview);

        trackLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so animateHand runs once, after
                // trackLayout has a measured width.
                trackLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateHand();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showPermissions() {
        try {
            // 界面头部显示的标题
            String title = getIntent().getStringExtra("key_tips_title");

            // These are the permission labels; if the extra is absent, content is null, the size
            // check throws and the catch below logs it, with the title already set.
            List<String> content =
                    getIntent().getStringArrayListExtra("key_tips_content");

            permissionNames = getIntent().getStringArrayListExtra("key_permission_names");

            titleView.setText(title);

            // An empty list changes no visibility, so the single panel and the list stay as the
            // layout declares them.
            if (content.size() > 0) {

                // With exactly one label, the single-permission panel shows it beside the animated
                // switch and the list is hidden.
                if (content.size() == 1) {
                    // 只展示一种权限点击引导点亮动画
                    permissionList.setVisibility(View.GONE);
                    singlePermissionLayout.setVisibility(View.VISIBLE);
                    contentView.setText(content.get(0));
                } else {
                    permissionList.setVisibility(View.VISIBLE);
                    singlePermissionLayout.setVisibility(View.GONE);
                    // 展示多种权限
                    adapter = new HelpGuideAdapter(this);
                    adapter.setItems(content);
                    permissionList.setAdapter(adapter);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateHand() {
        int trackWidth = trackLayout.getWidth();
        // Keyframes 0, -trackWidth, 0 move the hand left by the full track width and back within
        // 1500 ms; with a 300 px track it reaches -300 px near the middle, at about 750 ms.
        ObjectAnimator handAnim = ObjectAnimator.ofFloat(handView, "translationX", 0, -trackWidth, 0);
        handAnim.setDuration(1500);
        handAnim.start();

        // The thumb starts 750 ms in, as the hand turns back, and slides 25 dp right over 750 ms,
        // so both animations end together at about 1500 ms.
        trackLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                float to = ScreenUtils.dpToPx(WifiSystemSettingGuideActivity.this, 25);
                ObjectAnimator toggleAnim = ObjectAnimator.ofFloat(thumbView, "translationX", 0, to);
                toggleAnim.setDuration(750);
                toggleAnim.start();
            }
        }, 750);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: the activity finishes with a zero transition, and returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
