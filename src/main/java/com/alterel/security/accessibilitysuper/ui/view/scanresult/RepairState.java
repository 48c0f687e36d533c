package com.alterel.security.accessibilitysuper.ui.view.scanresult;

/**
 * How fixing one permission went: its type and its status (3 open).
 */
public class RepairState {
    public final int type;
    public final int status;

    public RepairState(int type, int status) {
        this.type = type;
        this.status = status;
    }
}
