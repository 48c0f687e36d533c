/*
 * Provider contract to load a commerce item by type, with jump, delay and flag options, and to
 * notify a CommerceCallback. It also reports an event with product, dynamic and frame ids, and
 * forwards a raw event code.
 */
package com.special.connector.commerce;

import com.special.connector.ICommon;

public interface ICommerceProvider extends ICommon {

    public void loadCommerce(int commerceType, boolean isJump,
                             long delayTime, int commerceFlag,
                             CommerceCallback commerceLoadCallback);

    public void reportEvent(int commerceType, int productId, int dynamicId, int evnetType, int frameId);

    public void onCommerceEvent(int event);
}
