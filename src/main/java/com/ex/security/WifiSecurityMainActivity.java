/*
 * Hosts SecurityTimeWallFragment from its layout, starts the fragment's scan thread in onCreate,
 * and offers color setters the fragment uses to tint the root, the title bar and the status bar.
 * The "comefrom" extra is kept as fromSource. The fragment reads it when building the result page,
 * and the back handling reads it too.
 */
package com.ex.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.special.base.report.PageReporter;
import com.special.common.dialog.PopupManager;
import com.special.common.result.ResultPageHelper;
import com.special.utils.StatusBarTint;

/**
 * security Main Activity
 */
public class WifiSecurityMainActivity extends FragmentActivity implements View.OnClickListener {
    private SecurityTimeWallFragment mWallFragment;
    private View rootView;
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_main);
        initViews();
        PageReporter.getInstance().report(9, 0);
        // The fragment is found in initViews; the started thread only waits until the fragment
        // signals ready or cancels.
        mWallFragment.startScanWithWait();
        fromSource = getIntent().getIntExtra("comefrom", 0);
        PopupManager.markShown(4);
    }

    public int getFromSource() {
        return fromSource;
    }

    /**
     * The status bar is tinted only when the root is a ViewGroup.
     */
    public void applyStatusColor(int color) {
        if (rootView instanceof ViewGroup) {
            ViewGroup viewContainer = (ViewGroup) rootView;
            StatusBarTint.setStatusBarColor(this, viewContainer, color);
        }
    }

    /**
     * Returns without starting anything for a null context or a finishing activity.
     */
    public static void start(Context context, int comeFrom) {
        if (context == null) {
            return;
        }
        boolean fromActivity = context instanceof Activity;
        if (fromActivity) {
            if ((((Activity) context).isFinishing())) {
                return;
            }
        }
        Intent intent = new Intent(context, WifiSecurityMainActivity.class);
        intent.putExtra("comefrom", comeFrom);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initViews() {
        mWallFragment = (SecurityTimeWallFragment) getSupportFragmentManager().findFragmentById(R.id.security_time_wall_fragment);
        rootView = findViewById(R.id.security_scan_root);
        // The title bar starts transparent; the fragment's color messages later paint it through
        // setTitleBackground.
        rootView.findViewById(R.id.title_layouts).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.custom_title_txt)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_title_txt) {
            onBackPressed();
        }
    }

    /**
     * The null checks guard calls that come before initViews has found the root.
     */
    public void setRootBackground(int color) {
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundColor(color);
    }

    public void setTitleBackground(int color) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.title_layouts).setBackgroundColor(color);
    }

    public String getStringById(int resId) {
        return getString(resId);
    }

    @Override
    public void onBackPressed() {
        // ResultPageHelper may handle back itself based on fromSource; the default back runs only
        // when it returns false.
        if (!ResultPageHelper.navigateToSplashIfNeeded(fromSource, this)) {
            super.onBackPressed();
        }
    }
}
