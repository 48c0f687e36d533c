package com.special.wifi.common.invoke;

/**
 * Invokes a method identified by a number
 */
public interface Invoker {
    /**
     * Method numbering is up to each implementation; args may be empty.
     */
    Object invoke(int method, Object... args);
}
