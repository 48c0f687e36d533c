/*
 * Keeps a single process-wide holder that passes photo lists between screens. The home screen
 * stores the user's selection here before opening the recovery screen. clear drops both lists.
 */
package com.special.picturerecovery;

import com.special.picturerecovery.result.PhotoFile;

import java.util.List;

public class SelectionHolder {
    private List<PhotoFile> selected;
    private List<PhotoFile> results;
    private static SelectionHolder instance = new SelectionHolder();

    public static SelectionHolder getInstance() {
        return instance;
    }

    public void setSelected(List<PhotoFile> selected) {
        // Stores the list reference as given.
        this.selected = selected;
    }

    public List<PhotoFile> getSelected() {
        return selected;
    }

    public void setResults(List<PhotoFile> results) {
        this.results = results;
    }

    public void clear() {
        this.selected = null;
        this.results = null;
    }

}
