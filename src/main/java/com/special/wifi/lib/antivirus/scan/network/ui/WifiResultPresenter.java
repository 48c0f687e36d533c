/*
 * Fills in and shows the Wi-Fi check result screen as one step of the scan flow. The host first
 * calls setState with three flags. onStart then inflates the result stub once, and bindState turns
 * the flags into a color level, a title, a subtitle and the connected network name. fillResultView
 * writes these into the views, sets the per-check icons and which check list is visible, and
 * colors the background and the status bar. The resolve button is wired to this class's onClick,
 * which opens the system Wi-Fi settings, and onStop hides the screen view that fillResultView
 * looked up.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alterel.wifi.R;
import com.special.common.break_animation.ActivityLauncher;
import com.special.utils.LayoutUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.view.ScanScreenView;

public class WifiResultPresenter extends BaseScanStep {

    private View resultView;
    private ViewStub viewStub;
    private TypefacedTextView resolveButton;
    /**
     * Guards the one-time inflate, because a ViewStub can be inflated only once; later starts
     * reuse resultView.
     */
    private boolean inflated;
    private LinearLayout urlHolder;
    private TextView recommendText;
    /**
     * Set by bindState to riskLevel (2) when disconnected or risky and to 3 when in danger;
     * colorFor turns it into a color resource.
     */
    private int colorLevel;
    private final int safeLevel = 0;
    private final int warnLevel = 1;
    private final int riskLevel = 2;
    /**
     * Comes from the constructor; fillResultView shows the URL button holder only when this equals
     * 1.
     */
    private int pageType;
    private boolean disconnected = false;
    private boolean risky = false;
    private boolean danger = false;
    private String ssid;
    private int titleRes = 0;
    private int subtitleRes = 0;
    private int screenHeight;
    private ScanScreenView scanScreen;

    private static final String TAG = ScanResultPage.class.getSimpleName();

    /**
     * Stores the flags that the next onStart reads, so it has to be called before the step starts
     * for the screen to show them.
     */
    public void setState(boolean disconnected,boolean risky ,boolean danger){
        this.disconnected = disconnected;
         this.risky = risky;
         this.danger = danger;
    }

    public WifiResultPresenter(FragmentActivity activity, SelectionListener listener, int page) {
        super(activity, listener);
        screenHeight = LayoutUtils.getScreenHeight(activity);
        pageType = page;
    }

    @Override
    protected void onStart() {
        if (!inflated) {
            viewStub = (ViewStub) activity.findViewById(R.id.viewstub_scan_result);
            resultView = viewStub.inflate();
            inflated = true;

        }
        // Order matters: bindState sets titleRes, subtitleRes, ssid and colorLevel, and
        // fillResultView reads them.
        bindState();
        fillResultView();
        hideRecommend();

    }

    /**
     * The flags are checked in the order disconnected, risky, danger, so when several are set only
     * the first decides the texts and the color; when none is set the fields keep their previous
     * values.
     */
    private void bindState() {
        if (disconnected) {
            colorLevel = riskLevel;
            titleRes = R.string.intl_wifi_protection_scan_result_title_disconnected;
            subtitleRes = R.string.intl_wifi_protection_scan_result_subtitle_disconnected;
        } else if (risky) {
            colorLevel = riskLevel;
            titleRes = R.string.intl_wifi_protection_scan_result_title_risky;
            subtitleRes = R.string.intl_wifi_protection_scan_result_subtitle_risky;
        } else if (danger) {
            colorLevel = 3;
            titleRes = R.string.intl_wifi_protection_scan_result_title_danger;
            subtitleRes = R.string.intl_wifi_protection_scan_result_subtitle_danger;
        }
        WifiConfiguration connectedConfig = WifiUtils.findConfiguredNetwork(activity);
        // An empty name is used when no configured network is found; this value fills the
        // subtitle's format argument.
        ssid = connectedConfig != null ? WifiUtils.stripQuotes(connectedConfig.SSID) : "";
    }

    /**
     * Level 3 gives the danger edge color; level 2 and every other value, including the default 0,
     * give the risk edge color.
     */
    private int colorFor(int level) {
        if (level == riskLevel) {
            return R.color.intl_backgroud_color_risk_grad_edge;
        } else if (level == 3) {
            return R.color.intl_backgroud_color_danger_grad_edge;
        } else {
            return R.color.intl_backgroud_color_risk_grad_edge;
        }
    }

    private void fillResultView() {
        // Returns early when the stub was not inflated, which leaves recommendText null;
        // hideRecommend checks for that.
        if (!inflated || resultView == null) {
            return;
        }
        scanScreen = (ScanScreenView) resultView.findViewById(R.id.wifi_result_container);
        scanScreen.computeCenter(0.0F, ScreenUtils.dpToPx(activity, 26.0F));
        scanScreen.setVisibility(View.VISIBLE);
        // Integer division runs first. A 1920 px screen gives 1920/100 = 19, then 19 × 30 = 570,
        // minus 50 dp (150 px at density 3) = 420 px. That height is used for both the empty
        // scroll header and the header layout.
        int scrollViewHeight = screenHeight / 100 * 30 - ScreenUtils.dipToPx(activity, 50.0F);
        ((FrameLayout) resultView.findViewById(R.id.wifi_result_scroll_view_empty_header)).getLayoutParams().height = scrollViewHeight;
        ((RelativeLayout) resultView.findViewById(R.id.wifi_result_header_layout)).getLayoutParams().height = scrollViewHeight;

        ((TextView) (resultView.findViewById(R.id.wifi_result_header_title))).setText(titleRes);
        ((TextView) (resultView.findViewById(R.id.wifi_result_header_subtitle))).setText(activity.getString(subtitleRes, ssid));

        resolveButton = (TypefacedTextView) resultView.findViewById(R.id.wifi_result_resolve_btn);
        // Clicks arrive in this class's onClick, which reacts only to this button's id.
        resolveButton.setOnClickListener(this);
        LinearLayout sslCheckList = (LinearLayout) resultView.findViewById(R.id.wifi_result_scroll_viw_content_check_list_ssl);
        LinearLayout authCheckList = (LinearLayout) resultView.findViewById(R.id.wifi_result_scroll_viw_content_check_list_auth);
        urlHolder = (LinearLayout) resultView.findViewById(R.id.risky_url_resolve_btn_holder);
        recommendText = (TextView) resultView.findViewById(R.id.recommend_txt);
        recommendText.setVisibility(View.GONE);

        TextView authResultTxt = (TextView) resultView.findViewById(R.id.wifi_result_check_list_auth_result);
        TextView wifiResultTxt = (TextView) resultView.findViewById(R.id.wifi_result_check_list_wifi_result);
        TextView sslResultTxt = (TextView) resultView.findViewById(R.id.wifi_result_check_list_ssl_result);
        // Each flag gets its own icon: 0 shows a green check mark and 1 shows an orange stop sign.
        setCheckIcon(authResultTxt, risky==true ? 1 : 0);
        setCheckIcon(wifiResultTxt, disconnected==true ? 1:0);
        setCheckIcon(sslResultTxt, danger==true ? 1 : 0);

        // Uses the same priority as bindState: risky shows only the auth list, disconnected hides
        // both lists, and danger shows only the SSL list. With no flag set, both lists keep their
        // layout visibility.
        if (risky) {
            authCheckList.setVisibility(View.VISIBLE);
            sslCheckList.setVisibility(View.GONE);
        } else if(disconnected){
            authCheckList.setVisibility(View.GONE);
            sslCheckList.setVisibility(View.GONE);
        }else if (danger){
            authCheckList.setVisibility(View.GONE);
            sslCheckList.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the holder's space in the layout, whereas GONE would remove it.
        urlHolder.setVisibility(1 == pageType ? View.VISIBLE : View.INVISIBLE);
        applyColor();
    }

    private void applyColor() {
        int color = colorFor(colorLevel);
        // The background gets the resolved color value, while setStatusColor receives the resource
        // id. The cast requires the host activity to be a KsBaseActivity.
        scanScreen.setBackgroundColor(activity.getResources().getColor(color));
        ((KsBaseActivity)activity).setStatusColor(color);
    }

    /**
     * Maps 0 to a green check mark, 1 to an orange stop sign and 2 to a red stop sign; any other
     * value leaves the view unchanged.
     */
    private void setCheckIcon(TextView view, int state) {
        switch (state) {
            case 0:
                view.setText(R.string.iconfont_checkbox_marked_circle);
                view.setTextColor(activity.getResources().getColor(R.color.gen_primarygreen));
                break;
            case 1:
                view.setText(R.string.iconfont_stop_sign);
                view.setTextColor(activity.getResources().getColor(R.color.gen_riskyorange));
                break;
            case 2:
                view.setText(R.string.iconfont_stop_sign);
                view.setTextColor(activity.getResources().getColor(R.color.gen_dangerred));
                break;
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onStop() {
        // Hides the screen view looked up in fillResultView; pauseScanning sets that reference to
        // null.
        scanScreen.setVisibility(View.GONE);
    }

    @Override
    public void pauseScanning() {
        // Called from the host's onDestroy and drops the screen view reference.
        scanScreen = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideRecommend() {
        if(recommendText == null){
            return;
        }
        recommendText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_result_resolve_btn:
                // NEW_TASK lets the settings screen start as its own task when it is launched from
                // this context.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startFromContext(activity, intent);
                break;
        }
    }
}
