/*
 * Single check that a component answers to say whether it is currently usable.
 */
package com.cmcm.ad.interfaces;

public interface Checkable {
    /**
     * @return 判断当前是否可用
     */
    boolean isAvailable();
}
