/*
 * Divider entry with priority 3 and viewType 4; managers set its top padding in pixels.
 */
package com.special.picturerecovery.result;

public class SectionHeader extends AppInitializer {
    public int sectionId = -1;
    public int topPadding = 0;


    public SectionHeader() {
        this.priority = 3;
        this.viewType = 4;
    }
}
