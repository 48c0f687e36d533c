/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.alterel.sdk;
public interface ICacheCallback extends android.os.IInterface
{
  /** Default implementation for ICacheCallback. */
  public static class Default implements com.alterel.sdk.ICacheCallback
  {
    @Override public void onStartScan(int count) throws android.os.RemoteException
    {
    }
    @Override public boolean onScanItem(java.lang.String name, int count) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void onFindCacheItem(java.lang.String type, java.lang.String title, java.lang.String path, boolean isDir, java.lang.String description, java.lang.String pkgName) throws android.os.RemoteException
    {
    }
    @Override public void onCacheScanFinish() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.alterel.sdk.ICacheCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.alterel.sdk.ICacheCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alterel.sdk.ICacheCallback interface,
     * generating a proxy if needed.
     */
    public static com.alterel.sdk.ICacheCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.alterel.sdk.ICacheCallback))) {
        return ((com.alterel.sdk.ICacheCallback)iin);
      }
      return new com.alterel.sdk.ICacheCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onFindCacheItem:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          boolean _arg3;
          _arg3 = (0!=data.readInt());
          java.lang.String _arg4;
          _arg4 = data.readString();
          java.lang.String _arg5;
          _arg5 = data.readString();
          this.onFindCacheItem(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCacheScanFinish:
        {
          data.enforceInterface(descriptor);
          this.onCacheScanFinish();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.alterel.sdk.ICacheCallback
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
      @Override public void onFindCacheItem(java.lang.String type, java.lang.String title, java.lang.String path, boolean isDir, java.lang.String description, java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(type);
          _data.writeString(title);
          _data.writeString(path);
          _data.writeInt(((isDir)?(1):(0)));
          _data.writeString(description);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFindCacheItem, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFindCacheItem(type, title, path, isDir, description, pkgName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCacheScanFinish() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCacheScanFinish, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCacheScanFinish();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.alterel.sdk.ICacheCallback sDefaultImpl;
    }
    static final int TRANSACTION_onStartScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onScanItem = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onFindCacheItem = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onCacheScanFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(com.alterel.sdk.ICacheCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.alterel.sdk.ICacheCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onStartScan(int count) throws android.os.RemoteException;
  public boolean onScanItem(java.lang.String name, int count) throws android.os.RemoteException;
  public void onFindCacheItem(java.lang.String type, java.lang.String title, java.lang.String path, boolean isDir, java.lang.String description, java.lang.String pkgName) throws android.os.RemoteException;
  public void onCacheScanFinish() throws android.os.RemoteException;
}
