/*
 * Holds one entry of the junk-cleaning lists, either a group header or a child such as an app's
 * cache, and is created only through the nested Builder because the constructor is private. The
 * builder fixes name, path, icon, group and key. Size, bytes, category and checked can still
 * change as the scanner merges sizes and toggles selection.
 */
package com.special.clean.bean;

import android.graphics.drawable.Drawable;

import com.special.clean.CleanConstants;

public class CacheItem {
    /**
     * category holds a selection-state string from CleanConstants.selectionStates, while group
     * stores whatever string the builder was given for it.
     */
    private String name, path, category, group, tag,key;
    private Drawable icon;
    private long size;
    /**
     * Starts true for every new item, since the builder has no way to change it.
     */
    private boolean checked = true;
    /**
     * For a header this holds the summed size of its selected children as computed by the scanner,
     * while size is the entry's own amount.
     */
    private long bytes;
    private CacheItem(final Builder builder) {
        this.icon = builder.icon;
        this.name = builder.name;
        this.path = builder.path;
        this.size = builder.size;
        this.category = builder.category;
        this.group = builder.group;
        this.tag = builder.tag;
        this.key=builder.key;
        this.bytes=builder.bytes;
    }
    public boolean getChecked(){
        return checked;
    }
    public void setChecked(boolean checked){
        this.checked=checked;
    }
    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    public String getGroup(){
        return group;
    }
    public String getKey(){
        return key;
    }
    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public static final class Builder {
        private String name = "";
        private String path = "";
        private long size = 0;
        private Drawable icon;
        /**
         * Defaults to selectionStates[0], which the scanner counts as selected; with no builder
         * setter for it, every built item starts in that state.
         */
        private String category = CleanConstants.selectionStates[0];
        private String group = "";
        private String tag = "";
        private String key="";
        private long bytes=0;
        public Builder() {

        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
        public Builder setName(String name) {
            this.name = name;
            return this;
        }
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }
        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }
        public Builder setKey(String key){
            this.key=key;
            return  this;
        }


        public CacheItem build() {
            return new CacheItem(this);
        }

    }

}
