package com.alterel.boost.powerengine.deps;

/**
 * The process whitelist the engine consults: an ignore level per package (0 = not listed).
 */
public interface IWhiteListsWrapper {
    void loadAllTaskWhiteList();

    int getTaskWhiteListIgnoreLevel(String pkgName);

    void setAsyncTaskWhiteListDb(boolean forceAsyn);
}
