package com.sdk.plus.oaid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the push vendor's "plus" SDK (com.sdk.plus, not served): client side of the phone
 * maker's OAID binder service; transaction 1 returns the OAID.
 */
public class OaidBinderProxy {
    static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private final IBinder remote;

    public OaidBinderProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getOaid() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
