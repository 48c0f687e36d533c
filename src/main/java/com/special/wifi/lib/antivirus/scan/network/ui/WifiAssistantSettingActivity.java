/*
 * A settings screen with four on/off rows (risk cleaner, check networks, speed optimize, real-time
 * protection), a shortcut row, and a title that closes the screen. initViews reads each row's
 * starting value from WifiPrefs, WifiCloudConfig or RealTimeProtection and draws it through
 * setToggleState, which swaps the drawables and moves the button to one side of its slot. onClick
 * works out the new value from the current one, redraws that row, stores the value, and for three
 * of the rows reports a stat code through ScanServiceProxy. onWindowFocusChanged keeps windowFocus
 * up to date so onResume can decide whether to install a pending shortcut.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.concurrent.background.BackgroundThread;
import com.special.wifi.antivirus.common.SafeShortCutHelper;
import com.special.wifi.antivirus.compat.IntentSafety;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.config.WifiCloudConfig;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.protection.RealTimeProtection;

public class WifiAssistantSettingActivity extends KsBaseActivity implements View.OnClickListener {
    /**
     * Starts as true, so the first onResume never installs the shortcut; it only becomes false
     * after the window has lost focus, for example while another screen covers it.
     */
    private boolean windowFocus = true;

    @Override
    public void onCreate(Bundle bundle) {
        // The intent is swapped before super.onCreate, so anything that reads getIntent() from
        // then on sees an empty intent instead of extras that could not be read.
        if (!IntentSafety.canReadParcelableExtras(getIntent())) {
            setIntent(new Intent());
        }
        super.onCreate(bundle);
        setContentView(R.layout.wifi_scan_help_intl_wifi_assistant_setting_layout);
        setStatusColor(ColorResources.getSafeColor());
        initViews();
    }

    private void initViews() {
        // Each setting registers both its row and its toggle area with this listener, and onClick
        // treats either id as the same action.
        findViewById(R.id.risk_cleaner_item).setOnClickListener(this);
        findViewById(R.id.switch_wifi_risk_cleaner_toggle_layout).setOnClickListener(this);
        findViewById(R.id.check_networks_item).setOnClickListener(this);
        findViewById(R.id.switch_wifi_check_networks_toggle_layout).setOnClickListener(this);
        findViewById(R.id.speed_optimize_item).setOnClickListener(this);
        findViewById(R.id.switch_wifi_speed_optimize_toggle_layout).setOnClickListener(this);
        findViewById(R.id.real_time_protection_item).setOnClickListener(this);
        findViewById(R.id.switch_wifi_real_time_protection_toggle_layout).setOnClickListener(this);
        findViewById(R.id.shortcut_item).setOnClickListener(this);
        findViewById(R.id.cms_common_title_text).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.cms_common_title_text);
        textView.setText(R.string.wifi_assistant_settings);
        // Each switch starts from the stored value, so the screen matches what was last saved.
        updateRiskCleanerSwitch(WifiPrefs.getInstance().isWifiSafeScanOn());
        updateCheckNetworksSwitch(WifiPrefs.getInstance().isWifiSafeSpeedTestOn());
        boolean isWifiOptimizeEnabled;
        // If the cloud lookup throws, the speed optimize row is still shown (the value falls back
        // to true) and its toggle follows RealTimeProtection.isEnabled().
        try {
            isWifiOptimizeEnabled = WifiCloudConfig.isWifiOptimizeEnabled();
        } catch (Throwable th) {
            th.printStackTrace();
            isWifiOptimizeEnabled = true;
        }
        updateSpeedOptimizeSwitch(RealTimeProtection.isEnabled(), isWifiOptimizeEnabled);
        updateRealTimeProtectionSwitch(isRealTimeProtectionEnabled());
    }

    /**
     * Uses the local value when the local real-time-protection flag is set: a stored state of 1
     * reads as on and 0 as off. Otherwise it falls back to the cloud default. A failed pref read
     * counts as false and so also leads to the cloud value, and a failed cloud read counts as on.
     */
    private boolean isRealTimeProtectionEnabled() {
        boolean isWifiRealTimeProtectionEnabled;
        boolean isRealTimeProtectionEnabled;
        try {
            isWifiRealTimeProtectionEnabled = WifiPrefs.getInstance().isWifiRealTimeProtectionEnabled();
        } catch (Throwable th) {
            th.printStackTrace();
            isWifiRealTimeProtectionEnabled = false;
        }
        if (!isWifiRealTimeProtectionEnabled) {
            try {
                isRealTimeProtectionEnabled = WifiCloudConfig.isRealTimeProtectionEnabled();
            } catch (Throwable th) {
                th.printStackTrace();
                isRealTimeProtectionEnabled = true;
            }
            return isRealTimeProtectionEnabled;
        }
        // Any non-zero state counts as on, but onClick only ever writes 0 or 1.
        return WifiPrefs.getInstance().getRealTimeProtectionState() != 0;
    }

    private void updateRiskCleanerSwitch(boolean isOn) {
        setToggleState(isOn, findViewById(R.id.switch_wifi_wifi_risk_cleaner_button), findViewById(R.id.switch_wifi_wifi_risk_cleaner_slot));
    }

    private void updateCheckNetworksSwitch(boolean isOn) {
        setToggleState(isOn, findViewById(R.id.switch_check_wifi_network_button), findViewById(R.id.switch_check_wifi_network_slot));
    }

    /**
     * isOn is ignored when isShown is false. onClick always passes true, so a tap can only redraw
     * this row and never hide it.
     */
    private void updateSpeedOptimizeSwitch(boolean isOn, boolean isShown) {
        if (!isShown) {
            // The toggle isn't drawn at all in this case.
            findViewById(R.id.speed_optimize_item).setVisibility(View.GONE);
        } else {
            setToggleState(isOn, findViewById(R.id.switch_wifi_speed_optimize_button), findViewById(R.id.switch_wifi_speed_optimize_slot));
        }
    }

    private void updateRealTimeProtectionSwitch(boolean isOn) {
        setToggleState(isOn, findViewById(R.id.switch_wifi_real_time_protection_button), findViewById(R.id.switch_wifi_real_time_protection_slot));
    }

    // Moves the toggle button to the right (on) or left (off) of its slot.
    private void setToggleState(boolean isOn, View button, View slot) {
        if (isOn) {
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.wifi_scan_applock_secretbox_toggle_button_on));
            slot.setBackgroundDrawable(getResources().getDrawable(R.drawable.wifi_scan_applock_secretbox_toggle_slot_on));
            // The cast requires the button's parent to be a RelativeLayout; the addRule calls
            // below only work on those params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // The opposite rule is cleared first so the button is never aligned to both sides at
            // once.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The changed params are set back on the button so the new alignment takes effect in
            // the next layout pass.
            button.setLayoutParams(layoutParams);
        } else {
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.wifi_scan_help_applock_secretbox_toggle_button_off));
            slot.setBackgroundDrawable(getResources().getDrawable(R.drawable.wifi_scan_help_applock_secretbox_toggle_slot_off));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // This mirrors the on branch: the right rule is cleared before the left one is added.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            button.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // -1 means nothing is reported. Only the risk cleaner (22/21), speed optimize (26/25) and
        // real-time protection (100/101) branches set a code of 0 or more.
        int statCode = -1;
        if (view.getId() == R.id.cms_common_title_text) {
            // The isFinishing check stops a second tap from calling finish() again while the
            // screen is already closing.
            if (!isFinishing()) {
                finish();
                statCode = -1;
            }
        } else if (view.getId() == R.id.risk_cleaner_item || view.getId() == R.id.switch_wifi_risk_cleaner_toggle_layout) {
            // The new value is the opposite of the stored pref. The toggle is redrawn first and
            // then the pref is written.
            boolean safeScanOn = !WifiPrefs.getInstance().isWifiSafeScanOn();
            updateRiskCleanerSwitch(safeScanOn);
            WifiPrefs.getInstance().setWifiSafeScanSwitch(safeScanOn);
            statCode = safeScanOn ? 22 : 21;
            // Switching the scan back on resets the ignore count to 0, so earlier dismissals are
            // forgotten.
            if (safeScanOn) {
                WifiPrefs.getInstance().setWifiSafeScanIgnoreCount(0);
            }
        } else if (view.getId() == R.id.check_networks_item || view.getId() == R.id.switch_wifi_check_networks_toggle_layout) {
            // The new value is the opposite of the speed-test pref, and this branch passes it to
            // RealTimeProtection.setEnabled without reporting a stat.
            boolean checkNetworksOn = !WifiPrefs.getInstance().isWifiSafeSpeedTestOn();
            updateCheckNetworksSwitch(checkNetworksOn);
            RealTimeProtection.setEnabled(checkNetworksOn);
        } else if (view.getId() == R.id.speed_optimize_item || view.getId() == R.id.switch_wifi_speed_optimize_toggle_layout) {
            // The new value is the opposite of RealTimeProtection.isEnabled(). It is applied with
            // applyProtection and reported as 26 (on) or 25 (off).
            boolean speedOptimizeOn = !RealTimeProtection.isEnabled();
            updateSpeedOptimizeSwitch(speedOptimizeOn, true);
            RealTimeProtection.applyProtection(speedOptimizeOn);
            statCode = speedOptimizeOn ? 26 : 25;
        } else if (view.getId() == R.id.real_time_protection_item || view.getId() == R.id.switch_wifi_real_time_protection_toggle_layout) {
            boolean realTimeProtectionOn = false;
            // When the local flag is set, a stored state of exactly 1 turns into off and any other
            // state turns into on. For example, state 1 becomes 0 and state 0 becomes 1.
            if (WifiPrefs.getInstance().isWifiRealTimeProtectionEnabled()) {
                if (WifiPrefs.getInstance().getRealTimeProtectionState() != 1) {
                    realTimeProtectionOn = true;
                }
            } else {
                // true ^ x equals !x, so without the local flag the new value is the opposite of
                // the cloud default.
                realTimeProtectionOn = true ^ WifiCloudConfig.isRealTimeProtectionEnabled();
            }
            updateRealTimeProtectionSwitch(realTimeProtectionOn);
            // The state is stored as 1 or 0, which is the encoding isRealTimeProtectionEnabled
            // reads back.
            WifiPrefs.getInstance().setRealTimeProtectionState(realTimeProtectionOn ? 1 : 0);
            statCode = realTimeProtectionOn ? 100 : 101;
        } else if (view.getId() == R.id.shortcut_item) {
            // The shortcut is created on BackgroundThread rather than inside the click handler,
            // and the Runnable keeps a reference to this activity until it runs.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    SafeShortCutHelper.createShortcut(WifiAssistantSettingActivity.this, WifiAssistantSettingActivity.this.getString(R.string.intl_wifi_safe_setting_title), R.drawable.wifi_scan_help_intl_speedtest_shortcut, 3, WifiAssistantSettingActivity.this.getString(R.string.intl_wifi_settings_shortcut_toast_sucess));
                }
            });
            statCode = -1;
        } else {
            statCode = -1;
        }
        // The stat code is passed as the fifth argument, and every other argument is 0.
        if (statCode >= 0) {
            ScanServiceProxy.reportStat(0, 0, 0, 0, statCode, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installs a pending shortcut at most once: only after focus has been lost and only while
        // the pref asks for it. The flag is cleared before the install so later resumes skip it.
        if (!this.windowFocus && WifiPrefs.getInstance().isWifiShortcutShouldCreate()) {
            WifiPrefs.getInstance().setWifiShortcutShouldCreate(false);
            SafeShortCutHelper.installShortcut(getString(R.string.intl_wifi_safe_setting_title), R.drawable.wifi_scan_help_intl_speedtest_shortcut, 3, getString(R.string.intl_wifi_settings_shortcut_toast_sucess));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stores the focus state that onResume checks.
        this.windowFocus = hasFocus;
    }
}
