/*
 * Small static helpers around the ad library: one picks a keyword code from a unit and a type, one
 * sends an interstitial report for a non-null ad, and one requests an ad with a fixed keyword
 * code.
 */
package com.special.commerce;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.interfaces.AdItem;
import com.special.commerce.stats.InterstitialAdReport;

public class CommerceHelper {

    /**
     * Unit 108 picks between voidCode and longCode, and every other unit picks between thisCode
     * and elseCode; within each pair, type 1 takes the first code and any other type the second.
     * For example, (108, 1) gives voidCode and (5, 2) gives elseCode.
     */
    public static String resolveKey(int unit, int type) {
        if (unit == 108) {
            return type == 1 ? com.cmcm.ad.ErrorCodes.KeywordCodes.voidCode : com.cmcm.ad.ErrorCodes.KeywordCodes.longCode;
        }
        if (type == 1) {
            return com.cmcm.ad.ErrorCodes.KeywordCodes.thisCode;
        }
        return com.cmcm.ad.ErrorCodes.KeywordCodes.elseCode;
    }

    /**
     * A null ad returns without reporting anything; otherwise the report gets the three arguments
     * plus a trailing byte of 1.
     */
    public static void dispatchTo(int result, AdItem ad, int tag) {
        if (ad == null) {
            return;
        }
        new InterstitialAdReport().reportInterstitial(result, ad, tag, (byte) 1);
    }

    /**
     * pageType is not read: every request uses thisCode and a null second argument.
     */
    public static void requestWithDefault(int pageType) {
        AdDelegate.getAdDelegate().requestAd(com.cmcm.ad.ErrorCodes.KeywordCodes.thisCode, null);
    }

}
