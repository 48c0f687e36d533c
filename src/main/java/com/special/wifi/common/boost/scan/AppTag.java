/*
 * Tag that a rule attaches to a process, naming the rule in packageName, with kind defaulting to
 * zero.
 */
package com.special.wifi.common.boost.scan;

/**
 * 应用标记
 */
public class AppTag {

    public String packageName;
    public int kind;

    public AppTag() {
        kind = 0;
    }

}
