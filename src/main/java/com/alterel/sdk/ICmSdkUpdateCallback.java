/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.alterel.sdk;
public interface ICmSdkUpdateCallback extends android.os.IInterface
{
  /** Default implementation for ICmSdkUpdateCallback. */
  public static class Default implements com.alterel.sdk.ICmSdkUpdateCallback
  {
    @Override public void FinishUpdateCheck(int infotype, long totalsize, java.lang.String version) throws android.os.RemoteException
    {
    }
    @Override public void FinishUpdateData(int infotype) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.alterel.sdk.ICmSdkUpdateCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.alterel.sdk.ICmSdkUpdateCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alterel.sdk.ICmSdkUpdateCallback interface,
     * generating a proxy if needed.
     */
    public static com.alterel.sdk.ICmSdkUpdateCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.alterel.sdk.ICmSdkUpdateCallback))) {
        return ((com.alterel.sdk.ICmSdkUpdateCallback)iin);
      }
      return new com.alterel.sdk.ICmSdkUpdateCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_FinishUpdateCheck:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          long _arg1;
          _arg1 = data.readLong();
          java.lang.String _arg2;
          _arg2 = data.readString();
          this.FinishUpdateCheck(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_FinishUpdateData:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.FinishUpdateData(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.alterel.sdk.ICmSdkUpdateCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void FinishUpdateCheck(int infotype, long totalsize, java.lang.String version) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(infotype);
          _data.writeLong(totalsize);
          _data.writeString(version);
          boolean _status = mRemote.transact(Stub.TRANSACTION_FinishUpdateCheck, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().FinishUpdateCheck(infotype, totalsize, version);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void FinishUpdateData(int infotype) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(infotype);
          boolean _status = mRemote.transact(Stub.TRANSACTION_FinishUpdateData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().FinishUpdateData(infotype);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.alterel.sdk.ICmSdkUpdateCallback sDefaultImpl;
    }
    static final int TRANSACTION_FinishUpdateCheck = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_FinishUpdateData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.alterel.sdk.ICmSdkUpdateCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.alterel.sdk.ICmSdkUpdateCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void FinishUpdateCheck(int infotype, long totalsize, java.lang.String version) throws android.os.RemoteException;
  public void FinishUpdateData(int infotype) throws android.os.RemoteException;
}
