/*
 * Shows the networks of one risk category from the ScanState singleton as a list, with the count
 * of risky entries in the title. Without a category it finishes at once with result 0
 * (RESULT_CANCELED); tapping the back area finishes with -1 (RESULT_OK). Tapping a row sets that
 * network's enabled flag from its connected flag and then redraws the list and the title. The
 * question mark opens a dialog with the category's own title, description and image url.
 * DetailAdapter reads the category's threat list directly, so the rows and the title follow it.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.wifi.R;
import com.special.utils.LayoutUtils;
import com.special.wifi.antivirus.common.ui.IconFontTextView;
import com.special.wifi.antivirus.ui.SafeBrowsingDialog;
import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.lib.antivirus.scan.network.probe.RiskCategory;
import com.special.wifi.lib.antivirus.scan.network.probe.ScanState;

import java.util.Date;

public class WifiScanResultDetailActivity extends KsBaseActivity {
    DetailAdapter adapter;
    View contentView;
    IconFontTextView questionMarkView;
    ListView listView;
    ImageView loadingView;
    RiskCategory networkInfo;
    View titleBar;
    TextView titleLabel;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The category is read once. Later changes to the threat list are seen, because the
        // adapter and the title read through this same object.
        this.networkInfo = ScanState.getInstance().getCategory();
        if (this.networkInfo == null) {
            // With no category, finishWithResult runs before any layout is set, so initViews and
            // every view field stay unset.
            finishWithResult(0);
        } else {
            initViews();
        }
    }

    private void initViews() {
        this.contentView = getLayoutInflater().inflate(R.layout.wifi_scan_intl_activity_layout_wifi_scan_result_detail, null);
        setContentView(this.contentView);
        this.titleBar = this.contentView.findViewById(R.id.wifi_scan_result_detail_title);
        // ColorResources gives a color resource id, which getColor turns into the actual color.
        this.titleBar.setBackgroundColor(getResources().getColor(ColorResources.getRiskBackgroundColor()));
        this.titleLabel = (TextView) this.contentView.findViewById(R.id.custom_title_label);
        // This must follow the titleLabel assignment, because updateTitle writes into it.
        updateTitle();
        ((LinearLayout) findViewById(R.id.custom_title_layout_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiScanResultDetailActivity.this.finishWithResult(-1);
            }
        });
        this.questionMarkView = (IconFontTextView) this.contentView.findViewById(R.id.question_mark);
        this.questionMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, filled from the current category, and closed
                // by its own OK button.
                final SafeBrowsingDialog safeBrowsingDialog = new SafeBrowsingDialog(WifiScanResultDetailActivity.this);
                safeBrowsingDialog.setAlertType(2);
                safeBrowsingDialog.setHeaderIconText(R.string.iconfont_help_circle);
                safeBrowsingDialog.setTitle(WifiScanResultDetailActivity.this.networkInfo.getDetailTitle());
                safeBrowsingDialog.setTitleColor(R.color.gen_riskyorange);
                safeBrowsingDialog.setMessage(WifiScanResultDetailActivity.this.networkInfo.getDescription());
                safeBrowsingDialog.reportUrl(WifiScanResultDetailActivity.this.networkInfo.getImageUrl());
                safeBrowsingDialog.setGoBackButtonRes(R.string.intl_wifi_clean_subpage_descript_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        safeBrowsingDialog.dismiss();
                    }
                });
                safeBrowsingDialog.show();
            }
        });
        this.listView = (ListView) findViewById(R.id.wifi_scan_result_detail_list);
        LayoutUtils.applyListViewAccessibilityFix(this.listView);
        this.loadingView = (ImageView) findViewById(R.id.iv_loading);
        // The loading image is hidden and the list is shown straight away.
        this.loadingView.setVisibility(View.GONE);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes getThreats() directly, the same list the adapter draws, so a
                // tap maps to the row it hit as long as the list has not changed since it was
                // drawn.
                WifiInfo2 wifiInfo2 = WifiScanResultDetailActivity.this.networkInfo.getThreats().get(position);
                // The toast only shows while the risk flag is set, and this clears the flag, so it
                // appears at most once until the flag is set again.
                if (ScanState.getInstance().isHasRisk() && wifiInfo2.isConnected()) {
                    Toast.makeText(WifiScanResultDetailActivity.this.asContext(), R.string.intl_wifi_clean_subpage_trusted, Toast.LENGTH_LONG).show();
                    ScanState.getInstance().setHasRisk(false);
                }
                // The enabled flag is set to the opposite of isConnected(). The checkbox reads
                // isConnected() and the title reads countRisky(), so both are refreshed
                // afterwards.
                wifiInfo2.setEnabled(!wifiInfo2.isConnected());
                WifiScanResultDetailActivity.this.adapter.notifyDataSetChanged();
                WifiScanResultDetailActivity.this.updateTitle();
            }
        });
        this.adapter = new DetailAdapter();
        this.listView.setAdapter(this.adapter);
    }

    private void updateTitle() {
        // For example, if countRisky() returns 3, the label reads the subpage title followed by "
        // (3)".
        this.titleLabel.setText(this.networkInfo.getSubpageTitle() + " (" + this.networkInfo.countRisky() + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every method reads networkInfo's threat list on each call instead of keeping its own copy,
     * so notifyDataSetChanged is enough to pick up changes.
     */
    private class DetailAdapter extends BaseAdapter {
        private DetailAdapter() {
        }

        @Override
        public int getCount() {
            return WifiScanResultDetailActivity.this.networkInfo.getThreats().size();
        }

        @Override
        public Object getItem(int position) {
            return WifiScanResultDetailActivity.this.networkInfo.getThreats().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it is not stable if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The row is inflated and its subviews are looked up only once. The holder is stored
            // in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                View itemView = WifiScanResultDetailActivity.this.getLayoutInflater().inflate(R.layout.wifi_scan_intl_wifi_scan_result_detail_list_item, null);
                LayoutUtils.clearAccessibilityDelegate(itemView);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (IconFontTextView) itemView.findViewById(R.id.wifi_scan_result_detail_icon);
                viewHolder.switchView = (IconFontTextView) itemView.findViewById(R.id.wifi_scan_result_detail_switch);
                viewHolder.name = (TextView) itemView.findViewById(R.id.wifi_scan_result_detail_ssid);
                viewHolder.time = (TextView) itemView.findViewById(R.id.wifi_scan_result_detail_last_connected_time);
                itemView.setTag(viewHolder);
                convertView = itemView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WifiInfo2 wifiInfo2 = WifiScanResultDetailActivity.this.networkInfo.getThreats().get(position);
            // Every row shows the category's icon, not an icon for each network.
            viewHolder.iconView.setText(WifiScanResultDetailActivity.this.networkInfo.getIcon());
            viewHolder.name.setText(wifiInfo2.getSsid());
            // A timestamp above 0 is formatted as a date in the device's date format. 0 or a
            // negative value shows the "unknown" string instead.
            String timeText = wifiInfo2.getTimestamp() > 0 ? DateFormat.getDateFormat(WifiScanResultDetailActivity.this).format(new Date(wifiInfo2.getTimestamp())) : WifiScanResultDetailActivity.this.getString(R.string.intl_wifi_clean_subpage_unknown);
            // Secure networks get the frequency string in parentheses added to the time text.
            if (wifiInfo2.isSecure()) {
                timeText = timeText.concat(" (" + WifiScanResultDetailActivity.this.getString(R.string.intl_wifi_clean_subpage_freq) + ")");
            }
            viewHolder.time.setText(timeText);
            // Connected networks show a green checked box; all others show a gray empty box.
            if (wifiInfo2.isConnected()) {
                viewHolder.switchView.setText(R.string.iconfont_checkbox_marked);
                viewHolder.switchView.setTextColor(WifiScanResultDetailActivity.this.getResources().getColor(R.color.gen_primarygreen));
            } else {
                viewHolder.switchView.setText(R.string.iconfont_checkbox_blank_outline);
                viewHolder.switchView.setTextColor(WifiScanResultDetailActivity.this.getResources().getColor(R.color.gen_symbolgray));
            }
            return convertView;
        }
    }

    private void finishWithResult(int resultCode) {
        // The result is set before finish() so the calling screen receives it in onActivityResult.
        setResult(resultCode);
        finish();
    }

    /**
     * Holds one row's subviews so getView can rebind them without looking them up again.
     */
    private static class ViewHolder {
        public IconFontTextView iconView;
        public TextView name;
        public IconFontTextView switchView;
        public TextView time;

        private ViewHolder() {
        }
    }
}
