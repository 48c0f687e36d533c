/*
 * Shows one row of the scan list: a text label plus three status indicators. A check animation
 * runs while the item is in progress, and a pass or fail mark is shown once it finishes. Both
 * constructors inflate the row layout into this view and look up the child views, so the setters
 * can be used right after construction.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.wifi.antivirus.compat.LoadingAnimator;

public class WiFiScanInfoItemLayout extends LinearLayout {

    private TextView text;

    private ImageView statusCheck;
    private TextView statusPass;
    private TextView statusFail;

    public WiFiScanInfoItemLayout(Context context) {
        super(context);
        initViews();
    }

    public WiFiScanInfoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wifi_scan_info_item_layout, this);

        text = findViewById(R.id.text);

        statusCheck = findViewById(R.id.status_check);
        statusPass = findViewById(R.id.status_pass);
        statusFail = findViewById(R.id.status_fail);
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }

    /**
     * Hides the pass and fail marks whenever the check animation starts, so a finished row can be
     * put back into the in-progress state.
     */
    public void showCheck() {
        LoadingAnimator.startLoading(getContext(), statusCheck);
        statusPass.setVisibility(GONE);
        statusFail.setVisibility(GONE);
    }

    /**
     * Stops the check animation before showing the pass mark and hides the fail mark; showFail
     * does the mirror image, so pass and fail are never both visible.
     */
    public void showPass() {
        LoadingAnimator.stopLoading(statusCheck);
        statusPass.setVisibility(VISIBLE);
        statusFail.setVisibility(GONE);
    }

    public void showFail() {
        LoadingAnimator.stopLoading(statusCheck);
        statusPass.setVisibility(GONE);
        statusFail.setVisibility(VISIBLE);
    }

}
