package com.special.wifi;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Host set-up for the Wi-Fi tests, not app code: a device's per-app network counters
 * (TrafficStats.getUidRxBytes/getUidTxBytes), which Robolectric does not keep. Each uid's bytes are
 * what the test says that app has received and sent so far.
 */
@Implements(TrafficStats.class)
public class UidTrafficShadow extends ShadowTrafficStats {
    private static final Map<Integer, long[]> BYTES = new HashMap<>();

    public static synchronized void setUidBytes(int uid, long rx, long tx) {
        BYTES.put(uid, new long[]{rx, tx});
    }

    @Resetter
    public static synchronized void resetUids() {
        BYTES.clear();
    }

    @Implementation
    protected static synchronized long getUidRxBytes(int uid) {
        long[] bytes = BYTES.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[0];
    }

    @Implementation
    protected static synchronized long getUidTxBytes(int uid) {
        long[] bytes = BYTES.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[1];
    }
}
