/*
 * Wraps a CleanOptions instance, using a fresh one when null is passed. Its getters expose the
 * name, type, kind, selected and checked values, and its setters change only the kind and the
 * selection.
 */
package com.special.power.model;

import com.cmcm.boostsdk.memory.CleanOptions;

public class ScanItem {
    CleanOptions info = null;

    public ScanItem(CleanOptions info) {
        this.info = info == null ? new CleanOptions() : info;
    }

    public String getName() {
        return info.getName();
    }

    public int getCount() {
        return info.type;
    }

    public int getValue() {
        return info.getKind();
    };

    public void setValue(int value) {
        info.setKind(value);
    }

    public boolean isSelected() {
        return info.selected;
    }

    public void setSelected(boolean selected) {
        this.info.selected = selected;
    }

    public boolean isChecked() {
        return this.info.checked;
    }

}
