/*
 * Risk category for networks with SSL errors. Its texts and icon come from string resources via
 * getString6, and fillResult stores the threat list as the result's SSL list.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.alterel.wifi.R;
import com.special.wifi.common.wifi.state.WifiInfo2;

import java.util.ArrayList;

public class SslRisk extends RiskCategory {

    public SslRisk(ArrayList<WifiInfo2> threats) {
        super(threats);
    }

    @Override
    public String getTitle() {
        return getString6(R.string.intl_wifi_clean_riskpage_ssl_title);
    }

    @Override
    public String getSubtitle() {
        return getString6(R.string.intl_wifi_clean_riskpage_ssl_subtitle);
    }

    @Override
    public String getIcon() {
        return getString6(R.string.iconfont_wifisslrisk);
    }

    @Override
    public String getSubpageTitle() {
        return getString6(R.string.intl_wifi_clean_subpage_ssl_title);
    }

    @Override
    public String getDetailTitle() {
        return getString6(R.string.intl_wifi_clean_subpage_ssl_des_title);
    }

    @Override
    public String getDescription() {
        return getString6(R.string.intl_wifi_clean_subpage_ssl_des_text);
    }

    @Override
    public void fillResult(ThreatResult currResult) {
        // Passes the list by reference, so the result and this category share it, and
        // ThreatResult.clear() empties it for both.
        currResult.setSslList(getThreats());
    }

    @Override
    public String getImageUrl() {
        // Fixed remote image address, not a resource.
        return "http://img.cdn.example/security/res/drawable/intl_wifi_instruction_sslrisk_f9cb0f20-b5b5-11e4-9f5c-0800200c9a66.png";
    }

}
