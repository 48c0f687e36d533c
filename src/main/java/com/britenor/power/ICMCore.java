/*
 * Defines a Binder interface for reading alarm batches, wake locks and package names from a remote
 * service and for sending policy settings to it. A caller gets an ICMCore from asInterface, which
 * yields either the service object itself or a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, calls transact with a fixed code and reads the reply. On the
 * service side, Stub.onTransact matches the code, checks the token, reads the arguments in the
 * same order, calls the implementation and writes the result after a no-exception marker.
 */
package com.britenor.power;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICMCore extends IInterface {
    
    /**
     * Service-side base: a service extends Stub and implements the interface methods, and incoming
     * transactions reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements ICMCore {
        /**
         * Returns null for a null binder, and the local object when the binder lives in this
         * process and was registered under DESCRIPTOR. Otherwise it returns a Proxy that forwards
         * every call across processes.
         */
        public static ICMCore asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface only returns an object for a binder in the same process, which
            // lets local callers skip parceling entirely.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof com.britenor.power.ICMCore))) {
                return ((com.britenor.power.ICMCore) iInterface);
            }
            return new Proxy(obj);
        }

        /**
         * Dispatches one incoming call. Each case reads arguments from data in the order the
         * matching Proxy method wrote them and writes results to reply; returning true marks the
         * code as handled.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query with DESCRIPTOR, so a caller can confirm which
                // interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getAlarmBatches:
                    // Checks that the caller wrote the same DESCRIPTOR token first; on a mismatch
                    // it throws instead of running the method.
                    data.enforceInterface(DESCRIPTOR);
                    List<CM_AlarmBatch> _result = this.getAlarmBatches();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException first and only then reads the payload.
                    reply.writeNoException();
                    // Each CM_AlarmBatch is written with its own writeToParcel, including its
                    // nested CM_Alarm list, and Proxy rebuilds them with CM_AlarmBatch.CREATOR.
                    reply.writeTypedList(_result);
                    return true;

                case TRANSACTION_getWakeLocks:
                    data.enforceInterface(DESCRIPTOR);
                    List<CM_WakeLock> _result2 = this.getWakeLocks();
                    reply.writeNoException();
                    reply.writeTypedList(_result2);
                    return true;

                case TRANSACTION_getPackageNames:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result3 = this.getPackageNames();
                    reply.writeNoException();
                    // Strings go out as a plain string list, and Proxy reads them back with
                    // createStringArrayList.
                    reply.writeStringList(_result3);
                    return true;

                case TRANSACTION_setPolicyFlag:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_2 = data.readInt();
                    // Booleans arrive as ints. Proxy writes 1 for true and 0 for false, and any
                    // nonzero value is taken as true.
                    boolean _arg1_2 = (data.readInt() != 0);
                    this.setPolicyFlag(_arg0_2, _arg1_2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setPolicies:
                    data.enforceInterface(DESCRIPTOR);
                    // Each element is built through CMPolicyItem.CREATOR, so the implementation
                    // receives items whose bitSet was rebuilt from longData.
                    List<CMPolicyItem> _arg0_3 = data.createTypedArrayList(CMPolicyItem.CREATOR);
                    this.setPolicies(_arg0_3);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int _result4 = this.getState();
                    reply.writeNoException();
                    // The int result follows the no-exception marker, matching the order
                    // Proxy.getState reads them.
                    reply.writeInt(_result4);
                    return true;

                case TRANSACTION_adjustTime:
                    data.enforceInterface(DESCRIPTOR);
                    // adjustTime takes one long and answers with one long.
                    long _arg0_5 = data.readLong();
                    long _result5 = this.adjustTime(_arg0_5);
                    reply.writeNoException();
                    reply.writeLong(_result5);
                    return true;

                case TRANSACTION_setFeatureEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0_6 = (data.readInt() != 0);
                    boolean _result6 = this.setFeatureEnabled(_arg0_6);
                    reply.writeNoException();
                    // The result is encoded as 1 or 0, and Proxy.setFeatureEnabled treats any
                    // nonzero value as true.
                    reply.writeInt(((_result6 == true) ? 1 : 0));
                    return true;

                case TRANSACTION_clearStats:
                    data.enforceInterface(DESCRIPTOR);
                    // clearStats takes no arguments and replies with only the no-exception marker.
                    this.clearStats();
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each interface call into one transact on mRemote;
         * it holds no state besides that binder.
         */
        private static class Proxy implements com.britenor.power.ICMCore {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<CM_AlarmBatch> getAlarmBatches() throws RemoteException {
                // Both parcels come from the shared pool and are returned to it in the finally
                // block, even when transact or reading throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<CM_AlarmBatch> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: transact returns only after the service
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getAlarmBatches, _data, _reply, 0);
                    // Rethrows here any exception the service reported in the reply; otherwise it
                    // consumes the marker so the result can be read.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CM_AlarmBatch.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<CM_WakeLock> getWakeLocks() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<CM_WakeLock> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWakeLocks, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList builds a new list with CM_WakeLock.CREATOR, matching
                    // writeTypedList in onTransact.
                    _result = _reply.createTypedArrayList(CM_WakeLock.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getPackageNames() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPackageNames, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPolicyFlag(int index, boolean enabled) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // index and enabled are written in the order onTransact reads them: an int,
                    // then 1 or 0.
                    _data.writeInt(index);
                    _data.writeInt(((enabled == true) ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setPolicyFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPolicies(List<CMPolicyItem> _policyArray) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each CMPolicyItem is written with its own writeToParcel, so only its
                    // priority and two arrays are sent, not its bitSet.
                    _data.writeTypedList(_policyArray);
                    mRemote.transact(Stub.TRANSACTION_setPolicies, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public int getState() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, in the order onTransact wrote
                    // them.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long adjustTime(long when) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(when);
                    mRemote.transact(Stub.TRANSACTION_adjustTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setFeatureEnabled(boolean enabled) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled == true) ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setFeatureEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public void clearStats() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearStats, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes shared by Proxy and Stub. Each method's number is FIRST_CALL_TRANSACTION plus its
         * offset, so the client and the service must use the same numbering, or calls reach the
         * wrong case.
         */
        static final int TRANSACTION_getAlarmBatches = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getWakeLocks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getPackageNames = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_setPolicyFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_setPolicies = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_adjustTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setFeatureEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_clearStats = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    }

    /**
     * Every Proxy call writes this as the interface token, and the service side checks it through
     * enforceInterface and queryLocalInterface.
     */
    public static final java.lang.String DESCRIPTOR = "com.britenor.power.ICMCore";

    public List<CM_AlarmBatch> getAlarmBatches() throws RemoteException;

    public List<CM_WakeLock> getWakeLocks() throws RemoteException;

    public List<String> getPackageNames() throws RemoteException;

    public void setPolicyFlag(int index, boolean enabled) throws RemoteException;

    public void setPolicies(List<CMPolicyItem> _policyArray) throws RemoteException;
    
    public int getState() throws RemoteException;
    
    public long adjustTime(long when) throws RemoteException;
    
    public boolean setFeatureEnabled(boolean enabled) throws RemoteException;
    
    public void clearStats() throws RemoteException;
}
