/*
 * Implements IWhiteListsWrapper by forwarding each call to static WhiteListsWrapper methods. Along
 * with each call it passes one IWhiteConfig that bundles the context, whitelist type and URI
 * string given to the constructor.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import android.content.Context;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.depsdefaultimpl.deps.IWhiteConfig;

public class WhiteListsWrapperImpl implements IWhiteListsWrapper {
    private IWhiteConfig mWhiteConfig = null;

    public WhiteListsWrapperImpl(final Context context, final IWhiteConfig.TYPE type,
                                 final String uriString ) {
        // The anonymous config just returns the constructor arguments it captured, so every call
        // through this wrapper uses the same context, type and URI.
        mWhiteConfig = new IWhiteConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public TYPE getType() {
                return type;
            }

            @Override
            public String getUriString() {
                return uriString;
            }
        };
    }

    public WhiteListsWrapperImpl(final Context context, final boolean isPower,
                                 final String uriString) {
        // true selects TYPE.power and false selects TYPE.boost, e.g. new
        // WhiteListsWrapperImpl(ctx, false, uri) uses the boost type.
        this(context, isPower ?IWhiteConfig.TYPE.power : IWhiteConfig.TYPE.boost,uriString);
    }

    @Override
    public void loadAllTaskWhiteList() {
        WhiteListsWrapper.loadAllTaskWhiteList(mWhiteConfig);
    }

    @Override
    public void setAsyncTaskWhiteListDb(boolean async) {
        WhiteListsWrapper.setAsyncTaskWhiteListDb(async, mWhiteConfig);
    }

    @Override
    public int getTaskWhiteListIgnoreLevel(String pkgName) {
        return WhiteListsWrapper.getTaskWhiteListIgnoreLevel(pkgName, mWhiteConfig);
    }
}
