/*
 * Input for CleanEngine: a ScanFlags bitmask in mode, plus extra data for each flag, keyed by that
 * same flag.
 */
package com.special.wifi.common.boost.clean;

import java.util.HashMap;
import java.util.Map;

public class CleanParams {
    public int mode = 0;
    public Map<Integer, Object> extras = new HashMap<>();
    public int flags = 0;
}
