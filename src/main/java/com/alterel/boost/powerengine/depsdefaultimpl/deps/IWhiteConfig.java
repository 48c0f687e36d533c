package com.alterel.boost.powerengine.depsdefaultimpl.deps;

import android.content.Context;

/** Which process whitelist to use: the app's context, the list's kind, and its provider uri (or null). */
public interface IWhiteConfig {
    enum TYPE {
        /** the memory boost list */
        boost,
        /** the power saving list */
        power
    }

    Context getContext();

    TYPE getType();

    /** a content provider's base uri when another process owns the list, else null */
    String getUriString();
}
