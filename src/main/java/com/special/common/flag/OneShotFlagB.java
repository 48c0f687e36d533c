/*
 * Enum singleton holding an enabled flag that starts true and can only be set true.
 */
package com.special.common.flag;

public enum  OneShotFlagB {

    INSTANCE;

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        this.enabled = true;
    }

}
