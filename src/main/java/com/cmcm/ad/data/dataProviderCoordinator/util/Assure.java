/*
 * Provides soft assertions: when assertFalse or assertNotNull fails, it logs an info message under
 * the tag ASSURE fail instead of throwing.
 */
package com.cmcm.ad.data.dataProviderCoordinator.util;

import com.cmcm.ad.logging.core.AdLogger;

public class Assure {

    public static void assertFalse(boolean test) {
        if (test) {
            fail("AssureFalse");
        }
    }

    public static void assertTrue(boolean test) {
    }

    public static void assertNotNull(Object ref) {
        if (ref == null) {
            fail("AssureNotNull");
        }
    }

    public static void assertMainThread() {
        assertTrue(UiThread2.isMainThread());
    }

    public static void fail(String failMsg) {
        AdLogger.logInfoTagged("ASSURE fail", failMsg);
    }
}
