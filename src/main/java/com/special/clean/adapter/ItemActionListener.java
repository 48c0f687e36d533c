/*
 * Callback through which the group list reports a tap on a group's position.
 */
package com.special.clean.adapter;

public interface ItemActionListener {
    public void onItemAction(int group, boolean isChecked);
}
