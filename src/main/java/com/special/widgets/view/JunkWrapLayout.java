/*
 * A LinearLayout that carries per-row data for a grouped list: group and child positions, an item
 * name, and lock, move and delete flags set by whoever builds the row. It adds no drawing or touch
 * behaviour of its own; the setters only store values.
 */
package com.special.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class JunkWrapLayout extends LinearLayout {

    /**
     * Both positions stay -1 until their setters are called, so -1 means no position has been
     * assigned yet.
     */
    private int groupPosition = -1;

    private int childPosition = -1;

    private boolean locked = false;

    // Item的名字，可能为null;
    private String itemName;

    private int sortIndex = -1;

    private boolean moveable = true;

    private boolean enableDelete = false;

    public JunkWrapLayout(Context context) {
        super(context);
    }

    public JunkWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
