package com.special.utils;

/**
 * Holds one value that is built by {@link #create()} on the first {@link #get()} and then reused.
 */
public abstract class LazyValue<T> {
    private volatile T value;

    protected abstract T create();

    public final T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = create();
                    value = result;
                }
            }
        }
        return result;
    }
}
