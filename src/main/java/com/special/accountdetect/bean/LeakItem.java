/*
 * One leak row of view type 2; all fields are public and set directly.
 */
package com.special.accountdetect.bean;

public class LeakItem extends DetectItem {
    public String logPath;
    public int iconRes;
    public String title;
    public String breachDate;
    public String data;

    public LeakItem(){
        viewType = 2;
    }
}
