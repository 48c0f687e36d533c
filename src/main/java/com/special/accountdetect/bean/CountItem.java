/*
 * List item of view type 1 carrying the number of leaks to show.
 */
package com.special.accountdetect.bean;

public class CountItem extends DetectItem {
    public int count;
    public CountItem(int count){
        viewType = 1;
        this.count = count;
    }
}
