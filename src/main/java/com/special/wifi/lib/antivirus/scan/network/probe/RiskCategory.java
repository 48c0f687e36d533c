/*
 * Base class for one kind of WiFi risk. Subclasses supply the display texts and choose which
 * ThreatResult list receives the shared threat list. This class summarises and counts the entries
 * whose isConnected() is true.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.common.safe.bridge.ContextHolder;

import java.util.ArrayList;

public abstract class RiskCategory {
    private ArrayList<WifiInfo2> threats;

    /**
     * The list is kept by reference and must not be null, because isEmpty, getSummary and
     * countRisky all dereference it.
     */
    public RiskCategory(ArrayList<WifiInfo2> threats) {
        super();
        this.threats = threats;
    }

    public abstract String getTitle();

    public ArrayList<WifiInfo2> getThreats() {
        return threats;
    }

    public boolean isEmpty() {
        return threats.isEmpty();
    }

    public abstract String getDescription();

    /**
     * Takes at most three entries whose isConnected() is true, writes one "- ssid" line for each,
     * and drops the final newline. Threats A (connected), B (not) and C (connected) give "- A\n-
     * C"; with no connected entries the result is an empty string.
     */
    public String getSummary() {
        String res = "";
        int cnt = 0;
        for (WifiInfo2 threat : threats) {
            if (cnt == 3) {
                break;
            }
            if (!threat.isConnected()) {
                continue;
            }
            res += "- " + threat.getSsid() + "\n";
            cnt++;
        }
        if (res.length() > 0) {
            return res.substring(0, res.length() - 1);
        }
        return res;
    }

    public int countRisky() {
        int res = 0;
        for (WifiInfo2 threat : threats) {
            if (threat.isConnected()) {
                res++;
            }
        }
        return res;
    }

    public abstract void fillResult(ThreatResult currResult);

    public abstract String getSubtitle();
    
    public abstract String getIcon();

    public abstract String getSubpageTitle();
    
    public abstract String getDetailTitle();

    public abstract String getImageUrl();
    
    protected String getString6(int resId) {
        return ContextHolder.getContext().getString(resId);
    }

}
