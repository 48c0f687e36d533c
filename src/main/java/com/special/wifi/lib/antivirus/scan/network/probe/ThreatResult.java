/*
 * Holds three lists of risky networks (public, SSL and other) and counts the entries whose
 * isConnected() is true. finish applies the lists by whitelisting and then removing each listed
 * network. The lists start empty and the setters replace null with a new empty list, so no list is
 * ever null.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDao;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class save service result.
 */
public class ThreatResult {

    private ArrayList<WifiInfo2> publicList = new ArrayList<WifiInfo2>(0);
    private ArrayList<WifiInfo2> sslList = new ArrayList<WifiInfo2>(0);
    private ArrayList<WifiInfo2> otherList = new ArrayList<WifiInfo2>(0);

    /**
     * Gets public WiFi list.
     * 
     * @return the public list.
     */
    public ArrayList<WifiInfo2> getPublicList() {
        return publicList;
    }

    /**
     * Gets SSLHacking List.
     * 
     * @return the SSLHacking list.
     */
    public ArrayList<WifiInfo2> getSslList() {
        return sslList;
    }

    /**
     * Sets public list.
     * 
     * @param publicList
     *            the new publicList
     */
    public void setPublicList(ArrayList<WifiInfo2> publicList) {
        // Stores the caller's list itself, not a copy.
        if (publicList == null) {
            this.publicList = new ArrayList<WifiInfo2>();
        } else {
            this.publicList = publicList;
        }
    }

    /**
     * Sets sslList.
     * 
     * @param sslList
     *            the new sslList
     */
    public void setSslList(ArrayList<WifiInfo2> sslList) {
        if (sslList == null) {
            this.sslList = new ArrayList<WifiInfo2>();
        } else {
            this.sslList = sslList;
        }
    }

    /**
     * Sets otherList.
     * 
     * @param otherList
     *            the new otherList
     */
    public void setOtherList(ArrayList<WifiInfo2> otherList) {
        if (otherList == null) {
            this.otherList = new ArrayList<WifiInfo2>();
        } else {
            this.otherList = otherList;
        }
    }

    /**
     * Counts only entries whose isConnected() is true. Lists holding one, two and zero connected
     * entries give 3, no matter how long the lists are.
     */
    public int getThreatCount() {
        return countPublic() + countSsl() + countOther();
    }

    public int countPublic() {
        return countRisky(publicList);
    }

    public int countSsl() {
        return countRisky(sslList);
    }

    public int countOther() {
        return countRisky(otherList);
    }

    private int countRisky(ArrayList<WifiInfo2> list) {
        int res = 0;
        for (WifiInfo2 threat : list) {
            if (threat.isConnected()) {
                ++res;
            }
        }
        return res;
    }

    /**
     * Puts entries whose isConnected() is true before the others, and returns 0 for two entries in
     * the same state.
     */
    Comparator<WifiInfo2> riskComparator = new Comparator<WifiInfo2>() {

        @Override
        public int compare(WifiInfo2 lhs, WifiInfo2 rhs) {
            return compareRisk(lhs, rhs);
        }

        public int compareRisk(WifiInfo2 lhs, WifiInfo2 rhs) {
            if (!lhs.isConnected() && rhs.isConnected()) {
                return 1;
            } else if (lhs.isConnected() && !rhs.isConnected()) {
                return -1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Empties the lists in place, which also empties any list passed to a setter, such as a
     * RiskCategory's threats. A later finish then has nothing to apply.
     */
    public void clear() {
        publicList.clear();
        sslList.clear();
        otherList.clear();
    }

    private void applyList(ArrayList<WifiInfo2> list) {
        // Each list is first whitelisted in WifiRecordDao and then removed through WifiUtils.
        // finish applies the public, SSL and other lists in that order.
        WifiRecordDao.getInstance().updateWhiteList(list);
        WifiUtils.removeNetworks(list);
    }

    public void finish() {
        applyList(publicList);
        applyList(sslList);
        applyList(otherList);
    }

}
