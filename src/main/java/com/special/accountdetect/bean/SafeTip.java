/*
 * List item of view type 5 holding an icon resource, title and body text; create fills all three
 * in one call.
 */
package com.special.accountdetect.bean;

public class SafeTip extends DetectItem{
    public int iconRes;
    public String title;
    public String content;

    public SafeTip(){
        viewType = 5;
    }

    public static SafeTip create(int iconRes,String title,String content){
        SafeTip safeTip = new SafeTip();
        safeTip.iconRes = iconRes;
        safeTip.title = title;
        safeTip.content = content;
        return safeTip;
    }
}
