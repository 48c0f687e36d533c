/*
 * Marker provider contract that adds nothing beyond ICommon.
 */
package com.special.connector.locker;

import com.special.connector.ICommon;

public interface ILockerProvider extends ICommon {
}
