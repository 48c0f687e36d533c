/*
 * Binder interface with two remote calls: set an enabled flag and fetch a token.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteAdService extends IInterface {
    boolean setEnabled(boolean enabled) throws RemoteException;

    String getToken() throws RemoteException;
}
