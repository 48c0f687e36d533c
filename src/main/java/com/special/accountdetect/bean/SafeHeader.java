/*
 * Data-free list item whose only content is view type 3.
 */
package com.special.accountdetect.bean;

public class SafeHeader extends DetectItem{
    public SafeHeader(){
        viewType = 3;
    }
}
