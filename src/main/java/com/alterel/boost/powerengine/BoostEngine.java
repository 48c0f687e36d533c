/*
 * Reports the boost engine's fixed version code, 51002, through getVersionCode.
 */
package com.alterel.boost.powerengine;

/**
 * The boost engine's identity.
 */
public class BoostEngine {
    private static final int VERSION_CODE = 51002;

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
