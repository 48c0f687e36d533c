/*
 * Carries the inputs for a permission prompt: a context through ContextHolder, a rationale text,
 * and the lists of denied and never-ask-again permissions, along with a listener that is exposed
 * only through a getter.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.Context;

import java.util.ArrayList;

public class PermissionRequestConfig extends ContextHolder {
    private PermissionConfigListener listener;
    /**
     * Defaults to an empty string; setRationale(null) makes getRationale return null.
     */
    private String rationale = "";
    private ArrayList<String> deniedPermissions;
    private ArrayList<String> neverAskPermissions;

    public PermissionRequestConfig(Context context) {
        super(context);
    }

    public PermissionConfigListener getListener() {
        return listener;
    }

    public String getRationale() {
        return rationale;
    }

    public void setRationale(String rationale) {
        this.rationale  = rationale;
    }

    /**
     * Never returns null. If no list was set, each call returns a new empty list, so additions to
     * it are lost; once a list is set, the stored list itself is returned and changes affect this
     * config.
     */
    public ArrayList<String> getDeniedPermissions() {
        return deniedPermissions == null ? new ArrayList<String>() : deniedPermissions;
    }

    public void setDeniedPermissions(ArrayList<String> deniedPermissions) {
        this.deniedPermissions  = deniedPermissions;
    }

    /**
     * Follows the same null rule as getDeniedPermissions.
     */
    public ArrayList<String> getNeverAskPermissions() {
        return neverAskPermissions == null ? new ArrayList<String>() : neverAskPermissions;
    }

    public void setNeverAskPermissions(ArrayList<String> neverAskPermissions) {
        this.neverAskPermissions  = neverAskPermissions;
    }
}
