package com.alterel.boost.powerengine.deps;

/**
 * Reads the user's marks out of a packed whitelist state.
 */
public interface IWhiteListsWrapperChecker {
    boolean isUserModified(int userState);

    boolean isUserWhiteList(int userState);

    boolean isUserUnchecked(int userState);

    boolean isUserChecked(int userState);

    boolean isUserUnwhite(int userState);
}
