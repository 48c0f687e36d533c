/*
 * Entry points for the result page: preloading the interstitial, asking the commerce service for
 * one, and opening the result activity. Each path reports a commerce event before it acts.
 */
package com.special.result.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.special.connector.commerce.CommerceCallback;
import com.special.connector.result.bean.ResultPageData;
import com.special.result.service.CommerceBridge;
import com.special.result.ui.WifiResultPageActivity;
import com.special.utils.Logger;

public class ResultPageLauncher {

    public static void showInterstitial(int from, int scene, final CommerceCallback callback){
        Logger.errorWithTag("resultPage", "showInterstitialActivity from:"+from+ "  scene:"+scene);
        CommerceBridge.getInstance().reportCommerce(scene, from, 3, 1, 0);
        CommerceBridge.getInstance().requestCommerce(from, false, 0, scene, callback);
    }

    public static void preloadInterstitial(int from){
        AdDelegate.getAdDelegate().prepareAd(ErrorCodes.KeywordCodes.preloadPosId, null);
        CommerceBridge.getInstance().notifyCommerce(from);
        InterstitialAdManager.getInstance().preloadAd(from);
    }

    public static void openResultPage(Activity activity, ResultPageData resultPageData) {
        // Does nothing for a null or finishing activity, so no report is sent and no page is
        // started.
        if (activity != null && !activity.isFinishing()) {
            startResultPageActivity(activity, resultPageData);
        }
    }

    private static void startResultPageActivity(Activity activity, ResultPageData resultPageData) {
        // A null resultPageData is reported with from 0 and is still passed along in the bundle.
        CommerceBridge.getInstance().reportCommerce(0, resultPageData == null ? 0 : resultPageData.getFrom(), 1, 1, 0);
        Intent intent = new Intent(activity, WifiResultPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("result_data", resultPageData);
        // The data is nested in a Bundle under result_data inside an extra of the same name, so
        // the reader must unwrap the bundle first. The class loader lets the Parcelable be
        // rebuilt.
        intent.setExtrasClassLoader(ResultPageData.class.getClassLoader());
        intent.putExtra("result_data", bundle);
        activity.startActivity(intent);
        activity.finish();
    }

}
