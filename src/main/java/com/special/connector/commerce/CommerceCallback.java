/*
 * Single no-argument callback that ICommerceProvider.loadCommerce invokes to report its result.
 */
package com.special.connector.commerce;

public interface CommerceCallback {
    
    /**
     * Result
     */
    public void onResult();
}
