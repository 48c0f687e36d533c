/*
 * Exposes the commerce module to other modules through an ARouter route. Interstitial loads go to
 * InterstitialActivity.start, each event report becomes one new ShadowInterstitialReport, and
 * commerce events trigger a default request through CommerceHelper. init keeps no state, so the
 * other calls need no setup from it.
 */
package com.special.commerce.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.commerce.CommerceHelper;
import com.special.commerce.InterstitialActivity;
import com.special.commerce.stats.ShadowInterstitialReport;
import com.special.connector.commerce.CommerceCallback;
import com.special.connector.commerce.ICommerceProvider;

@Route(path ="/commerce/service")
public class CommerceServiceProvider implements ICommerceProvider {
    @Override
    public void init(Context context) {

    }

    @Override
    public void loadCommerce(int from, boolean isJump, long delayTime, int scene, CommerceCallback callback) {
        InterstitialActivity.start(from,isJump,delayTime,scene,callback);
    }

    @Override
    public void reportEvent(int sceneId, int sceneSource, int actionType, int resType, int latencyType) {
        // Argument names differ from the report fields: sceneSource fills pageid, resType fills
        // adtype and latencyType fills reason.
        new ShadowInterstitialReport().setScene(sceneId).setPageId(sceneSource).setAction(actionType).setAdType(resType).setReason(latencyType).report();
    }

    @Override
    public void onCommerceEvent(int sceneId) {
        CommerceHelper.requestWithDefault(sceneId);
    }
}
