package com.special.accountdetect.util;

/**
 * A monitored account: key is the account, time when it was added or last checked. Equal keys
 * are the same account.
 */
public class SearchModel {

    public String key;

    public long time;

    public SearchModel(String key, long time) {
        this.key = key;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchModel && key != null && key.equals(((SearchModel) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
