package com.alterel.security.accessibilitysuper.onekeyfixpermissions;

import com.alterel.security.accessibilitysuper.ui.view.scanresult.RepairState;

/**
 * Hears a permission's fixing change state.
 */
public interface OneKeyProcessListener {
    void onStatusChanged(RepairState repairState);
}
