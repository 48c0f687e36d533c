/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.alterel.sdk;
public interface IAdDirCallback extends android.os.IInterface
{
  /** Default implementation for IAdDirCallback. */
  public static class Default implements com.alterel.sdk.IAdDirCallback
  {
    @Override public void onStartScan(int count) throws android.os.RemoteException
    {
    }
    @Override public boolean onScanItem(java.lang.String name, int count) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void onFindAdDir(java.lang.String foldPath, java.lang.String pkgName) throws android.os.RemoteException
    {
    }
    @Override public void onFindAdDirAndSize(java.lang.String foldPath, java.lang.String pkgName, long foldSize) throws android.os.RemoteException
    {
    }
    @Override public void onAdDirScanFinish() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.alterel.sdk.IAdDirCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.alterel.sdk.IAdDirCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alterel.sdk.IAdDirCallback interface,
     * generating a proxy if needed.
     */
    public static com.alterel.sdk.IAdDirCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.alterel.sdk.IAdDirCallback))) {
        return ((com.alterel.sdk.IAdDirCallback)iin);
      }
      return new com.alterel.sdk.IAdDirCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onStartScan:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onStartScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onScanItem:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          boolean _result = this.onScanItem(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_onFindAdDir:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onFindAdDir(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFindAdDirAndSize:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          long _arg2;
          _arg2 = data.readLong();
          this.onFindAdDirAndSize(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onAdDirScanFinish:
        {
          data.enforceInterface(descriptor);
          this.onAdDirScanFinish();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.alterel.sdk.IAdDirCallback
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
      @Override public void onStartScan(int count) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(count);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStartScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStartScan(count);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean onScanItem(java.lang.String name, int count) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          _data.writeInt(count);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onScanItem, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onScanItem(name, count);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void onFindAdDir(java.lang.String foldPath, java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(foldPath);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFindAdDir, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFindAdDir(foldPath, pkgName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onFindAdDirAndSize(java.lang.String foldPath, java.lang.String pkgName, long foldSize) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(foldPath);
          _data.writeString(pkgName);
          _data.writeLong(foldSize);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFindAdDirAndSize, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFindAdDirAndSize(foldPath, pkgName, foldSize);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onAdDirScanFinish() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAdDirScanFinish, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onAdDirScanFinish();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.alterel.sdk.IAdDirCallback sDefaultImpl;
    }
    static final int TRANSACTION_onStartScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onScanItem = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onFindAdDir = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onFindAdDirAndSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onAdDirScanFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    public static boolean setDefaultImpl(com.alterel.sdk.IAdDirCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.alterel.sdk.IAdDirCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onStartScan(int count) throws android.os.RemoteException;
  public boolean onScanItem(java.lang.String name, int count) throws android.os.RemoteException;
  public void onFindAdDir(java.lang.String foldPath, java.lang.String pkgName) throws android.os.RemoteException;
  public void onFindAdDirAndSize(java.lang.String foldPath, java.lang.String pkgName, long foldSize) throws android.os.RemoteException;
  public void onAdDirScanFinish() throws android.os.RemoteException;
}
