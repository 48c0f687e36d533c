package com.cm.content.onews.view;

/**
 * Exposure counters (ViewState) with the item type and id they were counted for.
 */
public class ItemInfo extends ViewState {
    public int type = 0;
    public int id = 0;
}
