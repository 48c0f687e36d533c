/*
 * Forwards result-page commerce requests to the provider registered at the ARouter path
 * /commerce/service. Each method looks up the provider again on every call and passes its
 * arguments through unchanged, so this class keeps no state of its own.
 */
package com.special.result.service;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.commerce.CommerceCallback;
import com.special.connector.commerce.ICommerceProvider;
import com.special.utils.LazyValue;

public class CommerceBridge {

    private static final LazyValue<CommerceBridge> holder = new LazyValue<CommerceBridge>() {
        @Override
        protected CommerceBridge create() {
            return createBridge();
        }

        protected CommerceBridge createBridge() {
            return new CommerceBridge();
        }
    };

    public static CommerceBridge getInstance() {
        return holder.get();
    }

    public void notifyCommerce(int scene_id){
        // The navigation result is cast to ICommerceProvider, so the route must resolve to an
        // implementation of that interface or the cast fails.
        ICommerceProvider commerceProvider = (ICommerceProvider) ARouter.getInstance().build("/commerce/service").navigation();
        commerceProvider.onCommerceEvent(scene_id);
    }

    public void requestCommerce(int from, boolean isJump, long delayTime, int scene_id, CommerceCallback callback){
        ICommerceProvider commerceProvider = (ICommerceProvider) ARouter.getInstance().build("/commerce/service").navigation();
        commerceProvider.loadCommerce(from, isJump, delayTime, scene_id, callback);
    }

    public void reportCommerce(int scene_id, int from, int action, int actiontype, int result){
        ICommerceProvider commerceProvider = (ICommerceProvider) ARouter.getInstance().build("/commerce/service").navigation();
        commerceProvider.reportEvent(scene_id, from, action, actiontype, result);
    }
}
