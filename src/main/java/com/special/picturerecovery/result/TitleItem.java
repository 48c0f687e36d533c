/*
 * Title entry for the result list, with priority 2 and viewType 4.
 */
package com.special.picturerecovery.result;

public class TitleItem extends AppInitializer {
    public String title;

    public TitleItem() {
        this.priority = 2;
        this.viewType = 4;
    }
}
