/*
 * Ad payload that keeps the single int given to its constructor.
 */
package com.cmcm.ad.data.rules;

import com.cmcm.ad.interfaces.AdPayload;

public class ValueHolder  implements AdPayload {
    private int value = 0;

    public ValueHolder(int value) {
        this.value = value;
    }
}
