/*
 * Data-free list item whose only content is view type 4.
 */
package com.special.accountdetect.bean;

public class DangerTip extends DetectItem{
    public DangerTip(){
        viewType = 4;
    }
}
