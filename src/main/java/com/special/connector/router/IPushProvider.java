/*
 * Provider contract with a single call that registers for push.
 */
package com.special.connector.router;

import com.special.connector.ICommon;

public interface IPushProvider extends ICommon {
        void registerPush();
}
