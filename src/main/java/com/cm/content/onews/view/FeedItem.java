/*
 * Base for one row of a feed list, holding its view type, pinned and sticky flags, list position
 * and a lazily set start time. Subclasses supply the view through getView, release its resources,
 * report visibility and give a stable id. The remaining hooks (click, exposure, attach) do nothing
 * here, and the flag getters return fixed defaults until a subclass overrides them.
 */
package com.cm.content.onews.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FeedItem {
    protected int viewType;
    protected boolean shown = false;

    /**
     * Start time in whole seconds since the epoch; zero or less means not yet set.
     */
    private long startTime = 0l;
    public int position = 0;

    public int getViewType() {
        return viewType;
    }

    public boolean isEnabled() {
        return true;
    }

    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean refresh);

    public abstract void release();

    public abstract void onVisibilityChanged(boolean visible);

    public abstract boolean isVisible();

    public abstract String getId();

    public void setPinned(boolean checked) {
        this.pinned = checked;
    }

    public boolean isPinned() {
        return pinned;
    }

    private boolean pinned = false;
    private boolean sticky = false;

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * Whether the row counts as shown when images are off (NewsFeedAdapter.cacheShownItem).
     */
    public boolean isCacheable() {
        return true;
    }

    public boolean isNew() {
        return false;
    }

    public void onClicked() {
    }

    public void onExposed(boolean isFirstTime) {
    }

    public void onAttached() {
    }

    /**
     * Returns true when the view has no tag or its tag is not an instance of tagClass; returns
     * false only when the tag is of that class, for example a holder object set on a reused
     * convertView.
     */
    protected boolean isInvalidTag(View contentView, Class<?> tagClass) {
        Object tagObject = contentView.getTag();
        if (tagObject == null) {
            return true;
        } else {
            return tagObject != null && !tagClass.isInstance(tagObject);
        }
    }

    /**
     * Records the time only on the first call while startTime is still zero or negative, so later
     * calls keep the first value; milliseconds are divided by 1000, so 1,700,000,000,500 ms
     * becomes 1,700,000,000 s.
     */
    public void ensureStartTime() {
        if (startTime <= 0l) {
            startTime = System.currentTimeMillis() / 1000l;
        }
    }

    public void setPosition(int position){
        this.position = position;
    }

}
