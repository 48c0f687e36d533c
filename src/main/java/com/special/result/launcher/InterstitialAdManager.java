/*
 * Decides once per preload whether an interstitial should appear on the result page, and later
 * shows it if that decision and a cached ad agree. preloadAd must run before showAd: it stores the
 * decision in adReady, which showAd and isAdReady read, and it requests an ad only when none is
 * cached. Each stage reports a commerce event with its own action code.
 */
package com.special.result.launcher;

import android.app.Activity;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.special.connector.commerce.CommerceCallback;
import com.special.result.config.ResultConfig;
import com.special.result.service.CommerceBridge;
import com.special.utils.Logger;

import java.util.Random;

public class InterstitialAdManager {
    /**
     * Created eagerly when the class loads, so all callers share this instance and its adReady
     * flag.
     */
    private static InterstitialAdManager instance = new InterstitialAdManager();
    private final String placementId = ErrorCodes.KeywordCodes.interstitialPosId;

    private boolean adReady;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public void preloadAd(final int from){
        // Source 13 never shows an interstitial.
        if (from == 13){
            // Clearing the flag matters because an earlier preload may have left it true.
            adReady = false;
            return;
        }else {
            adReady = shouldShowInterstitial();
        }
        if (adReady) {
            CommerceBridge.getInstance().reportCommerce(2, from, 3, 4, 0);
            // Skips the request when the placement already has a cached ad, so repeated preloads
            // reuse that ad.
            if(!AdDelegate.getAdLoaderHolder().hasCachedAd(placementId, false)){
                AdDelegate.getAdLoaderHolder().preloadAd(ErrorCodes.KeywordCodes.interstitialPosId,1,null);
            }
        }
    }

    /**
     * The callback runs whenever no ad is shown: for scene 13, when adReady is false or no ad is
     * cached, and on load or show errors. The error paths report action 8 for loading and action 9
     * for showing, along with the error code.
     */
    public void showAd(final Activity activity, final int scene, final CommerceCallback callback){
        if (scene == 13){
            callback.onResult();
            return ;
        }
        if (adReady && AdDelegate.getAdLoaderHolder().hasCachedAd(placementId, false)) {
            CommerceBridge.getInstance().reportCommerce(2, scene, 4, 4,0);
            AdDelegate.getAdLoaderHolder().loadAd(placementId, 1,new AdListener() {
                @Override
                public void onLoaded(AdResult adResult) {
                    CommerceBridge.getInstance().reportCommerce(2, scene, 5, 4,0);
                    AdDelegate.getAdLoaderHolder().showAd(activity, adResult, new AdErrorListener() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            callback.onResult();
                            CommerceBridge.getInstance().reportCommerce(2, scene, 9, 4, errorCode);
                        }
                    });
                }

                @Override
                public void onShown(AdResult adResult) {

                }

                @Override
                public void onError(int errorCode, String msg) {
                    callback.onResult();
                    CommerceBridge.getInstance().reportCommerce(2, scene, 8, 4,errorCode);
                }
            });
        }else {
            callback.onResult();
        }
    }

    public boolean isAdReady(){
        return adReady;
    }


    // Shows the interstitial with the cloud-configured percentage.
    private boolean shouldShowInterstitial(){
        if (!ResultConfig.isInterstitialEnabled()){
            return false;
        }
        int backPro =  ResultConfig.getInterstitialBackPro();
        Logger.errorWithTag("resultPage", "CloudConfig probability:" + backPro);
        Random random = new Random();
        // nextInt(100) yields 0 to 99, so a back_pro of 30 passes for 30 of the 100 values. The
        // default of 0 never passes, and 100 or more always passes.
        int randomValue = random.nextInt(100);
        Logger.errorWithTag("resultPage", "randomValue:" + randomValue);

        return randomValue < backPro;
    }

}
