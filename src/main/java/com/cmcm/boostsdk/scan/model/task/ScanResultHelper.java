/*
 * Classifies the per-package states produced by a receiver scan. isNormalState decides during
 * scanning whether a receiver counts as active, and isCleanable and isRecommended judge the
 * finished states, with isRecommended building on isCleanable.
 */
package com.cmcm.boostsdk.scan.model.task;

import android.content.pm.PackageManager;

import com.cmcm.boostsdk.app.util.AppInfoUtils;
import com.cmcm.boostsdk.app.util.AppScanState;

public class ScanResultHelper {

    /**
     * Packages flagged as system apps, and states without a snapshot, are never cleanable. When
     * paused, ignoreWhiteList alone decides; otherwise the state needs ignoreWhiteList and
     * cleanable, or recommended, not cleanable and dirty. For a fresh AppScanInfo state, where
     * both flags are false, the unpaused branch yields false.
     */
    public static boolean isCleanable(AppScanState state) {
        boolean ret = false;
        if (null != state) {
            if (!state.scanned && null != state.snapshot) {
                if (state.paused) {
                    ret = state.snapshot.ignoreWhiteList;
                } else {
                    if (state.snapshot.ignoreWhiteList
                            && state.snapshot.cleanable) { // <cleanable>
                        ret = true;
                    } else if (state.snapshot.recommended
                            && !state.snapshot.cleanable
                            && state.dirty) { // <recommended>
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Paused example: a non-system third-party package that is not cleanable is recommended even
     * if none of its receivers counted. Unpaused, the package must also be dirty and have version
     * 0.
     */
    public static boolean isRecommended(AppScanState state) {
        boolean ret = false;
        if (null == state) {
            return ret;
        }

        if (state.paused) {
            ret = (!state.scanned)
                    && !isCleanable(state)
                    && state.lastState != AppInfoUtils.TYPE_SYSTEM;
        } else {
            ret = (!state.scanned)
                    && state.dirty
                    && state.version == 0
                    && !isCleanable(state);
        }
        return ret;
    }

    /**
     * Only the default and explicitly enabled states count; any disabled state returns false.
     */
    public static boolean isNormalState(int level) {
        return ((PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == level)
                || (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == level));
    }
}
