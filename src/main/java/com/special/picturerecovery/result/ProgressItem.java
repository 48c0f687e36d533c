package com.special.picturerecovery.result;

/**
 * The header row: how many photos were found and, while scanning, what is being done, with
 * running dots and rotating hints.
 */
public class ProgressItem extends ResultItem {

    public int count;

    /** 0 no scan running, 1 scanning the storage, 2 looking for people in the photos. */
    int state;

    String scanText = "";
    String personText = "";
    String[] scanMessages = new String[0];

    private int dots;
    private int message;

    public ProgressItem() {
        this.priority = 1;
        this.viewType = 4;
    }

    public String getStatusText() {
        if (state == 1) {
            return scanText;
        } else if (state == 2) {
            return personText;
        }
        return "";
    }

    /** ".", "..", "...", then again. */
    public String nextDots() {
        dots = dots % 3 + 1;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dots; i++) {
            builder.append('.');
        }
        return builder.toString();
    }

    /** The next hint, after the status text itself. */
    public CharSequence nextMessage() {
        if (scanMessages.length == 0) {
            return getStatusText();
        }
        message = (message + 1) % (scanMessages.length + 1);
        return message == 0 ? getStatusText() : scanMessages[message - 1];
    }
}
