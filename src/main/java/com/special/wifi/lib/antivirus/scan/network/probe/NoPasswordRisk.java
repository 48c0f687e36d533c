/*
 * Risk category for networks without a password. Each text and the icon are read from string
 * resources through getString6, and the threat list is handed to a ThreatResult as its public
 * list.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.alterel.wifi.R;
import com.special.wifi.common.wifi.state.WifiInfo2;

import java.util.ArrayList;

public class NoPasswordRisk extends RiskCategory {

    public NoPasswordRisk(ArrayList<WifiInfo2> threats) {
        super(threats);
    }

    @Override
    public String getTitle() {
        return getString6(R.string.intl_wifi_clean_riskpage_nopassword_title);
    }

    @Override
    public String getSubtitle() {
        return getString6(R.string.intl_wifi_clean_riskpage_nopassword_subtitle);
    }

    @Override
    public String getIcon() {
        return getString6(R.string.iconfont_unlocktransfering);
    }

    @Override
    public String getSubpageTitle() {
        return getString6(R.string.intl_wifi_clean_subpage_nopw_title);
    }

    @Override
    public String getDetailTitle() {
        return getString6(R.string.intl_wifi_clean_subpage_nopw_des_title);
    }

    @Override
    public String getDescription() {
        return getString6(R.string.intl_wifi_clean_subpage_nopw_des_text);
    }

    @Override
    public void fillResult(ThreatResult currResult) {
        // Passes the same list reference, so later changes to this category's threats appear in
        // the result, and clear() on the result empties this list as well.
        currResult.setPublicList(getThreats());
    }

    @Override
    public String getImageUrl() {
        // Returns a fixed remote image address, not a resource.
        return "http://img.cdn.example/security/res/drawable/intl_wifi_instruction_unlocktransfering_f9cb0f20-b5b5-11e4-9f5c-0800200c9a66.png";
    }

}
