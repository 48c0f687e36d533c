package com.cmcm.rtstub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the runtime API service (action com.alterel.api.RT_ACCESS), with
 * hand-written marshalling in the form the aidl tool writes.
 */
public interface ICMRTApi extends IInterface {

    boolean isMonitoring() throws RemoteException;

    List<RTRunningAppProcessInfo> getRunningProcesses() throws RemoteException;

    RTBatteryStats getBatteryStats() throws RemoteException;

    abstract class Stub extends Binder implements ICMRTApi {
        private static final String DESCRIPTOR = "com.cmcm.rtstub.ICMRTApi";
        static final int TRANSACTION_isMonitoring = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getRunningProcesses = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBatteryStats = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICMRTApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICMRTApi) {
                return (ICMRTApi) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isMonitoring:
                    data.enforceInterface(DESCRIPTOR);
                    boolean monitoring = this.isMonitoring();
                    reply.writeNoException();
                    reply.writeInt(monitoring ? 1 : 0);
                    return true;
                case TRANSACTION_getRunningProcesses:
                    data.enforceInterface(DESCRIPTOR);
                    List<RTRunningAppProcessInfo> processes = this.getRunningProcesses();
                    reply.writeNoException();
                    reply.writeTypedList(processes);
                    return true;
                case TRANSACTION_getBatteryStats:
                    data.enforceInterface(DESCRIPTOR);
                    RTBatteryStats stats = this.getBatteryStats();
                    reply.writeNoException();
                    if (stats != null) {
                        reply.writeInt(1);
                        stats.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICMRTApi {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isMonitoring() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isMonitoring, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<RTRunningAppProcessInfo> getRunningProcesses() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRunningProcesses, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(RTRunningAppProcessInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RTBatteryStats getBatteryStats() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBatteryStats, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? RTBatteryStats.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
