/*
 * Answers the engine's questions about a user-state int by passing each check to one
 * TaskWhiteListMetaData.FlagChecks test. It keeps no state, and BoostEngineConfig.getChecker
 * creates a fresh instance on every call.
 */
package com.cmcm.boostsdk.scan2;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;
import com.cmcm.boostsdk.app.state.TaskWhiteListMetaData;

public class UserStateChecker implements IWhiteListsWrapperChecker {

    @Override
    public boolean isUserModified(int userState) {
        return TaskWhiteListMetaData.FlagChecks.hasHighBits(userState);
    }

    @Override
    public boolean isUserWhiteList(int userState) {
        return TaskWhiteListMetaData.FlagChecks.isFlagBit8(userState);
    }

    @Override
    public boolean isUserUnchecked(int userState) {
        return TaskWhiteListMetaData.FlagChecks.isFlagBit9(userState);
    }

    @Override
    public boolean isUserChecked(int userState) {
        return TaskWhiteListMetaData.FlagChecks.isFlagBit11(userState);
    }

    @Override
    public boolean isUserUnwhite(int userState) {
        return TaskWhiteListMetaData.FlagChecks.isFlagBit10(userState);
    }
}
