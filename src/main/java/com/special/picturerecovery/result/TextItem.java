/*
 * Text entry for the result list, with priority 7 and viewType 4.
 */
package com.special.picturerecovery.result;

/***
 * 显示的文本
 */
public class TextItem extends AppInitializer {


    public String text = "";

    public TextItem() {
        this.priority = 7;
        this.viewType = 4;
    }
}
