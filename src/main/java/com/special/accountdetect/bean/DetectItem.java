package com.special.accountdetect.bean;

public class DetectItem {
    /**
     * viewType is also the sort key in DetectItemFactory. Lower values appear higher in the list.
     */
    public int viewType;
    /**
     * viewType:
     * 1->count view
     * 2->leak view
     * 3===>safe header view
     * 4===>danger header view
     * 5===>safe content view
     */
}
