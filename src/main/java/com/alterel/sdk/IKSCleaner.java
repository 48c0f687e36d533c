/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.alterel.sdk;
public interface IKSCleaner extends android.os.IInterface
{
  /** Default implementation for IKSCleaner. */
  public static class Default implements com.alterel.sdk.IKSCleaner
  {
    @Override public void init(java.lang.String language, java.lang.String country) throws android.os.RemoteException
    {
    }
    @Override public int getVersion() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String getDataVersion() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setDebug(boolean debug) throws android.os.RemoteException
    {
    }
    @Override public boolean isEnableNetworkAccess() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setEnableNetworkAccess(boolean onoff) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String[] getResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String[] getCanDeleteResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public long pathCalcSize(java.lang.String path) throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public void scanCache(int flags, com.alterel.sdk.ICacheCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void scanResidual(int flags, com.alterel.sdk.IResidualCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void scanAdDir(com.alterel.sdk.IAdDirCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void scanApk(com.alterel.sdk.IApkCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void scanSystemCache(com.alterel.sdk.ISystemCacheCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void stopScan() throws android.os.RemoteException
    {
    }
    @Override public void startUpdateCheck(com.alterel.sdk.ICmSdkUpdateCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void startUpdateData() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.alterel.sdk.IKSCleaner
  {
    private static final java.lang.String DESCRIPTOR = "com.alterel.sdk.IKSCleaner";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alterel.sdk.IKSCleaner interface,
     * generating a proxy if needed.
     */
    public static com.alterel.sdk.IKSCleaner asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.alterel.sdk.IKSCleaner))) {
        return ((com.alterel.sdk.IKSCleaner)iin);
      }
      return new com.alterel.sdk.IKSCleaner.Stub.Proxy(obj);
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
        case TRANSACTION_init:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.init(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getVersion:
        {
          data.enforceInterface(descriptor);
          int _result = this.getVersion();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getDataVersion:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getDataVersion();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setDebug:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.setDebug(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isEnableNetworkAccess:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isEnableNetworkAccess();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setEnableNetworkAccess:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.setEnableNetworkAccess(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getResidualFilePaths:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String[] _result = this.getResidualFilePaths(_arg0);
          reply.writeNoException();
          reply.writeStringArray(_result);
          return true;
        }
        case TRANSACTION_getCanDeleteResidualFilePaths:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String[] _result = this.getCanDeleteResidualFilePaths(_arg0);
          reply.writeNoException();
          reply.writeStringArray(_result);
          return true;
        }
        case TRANSACTION_pathCalcSize:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _result = this.pathCalcSize(_arg0);
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_scanCache:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          com.alterel.sdk.ICacheCallback _arg1;
          _arg1 = com.alterel.sdk.ICacheCallback.Stub.asInterface(data.readStrongBinder());
          this.scanCache(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_scanResidual:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          com.alterel.sdk.IResidualCallback _arg1;
          _arg1 = com.alterel.sdk.IResidualCallback.Stub.asInterface(data.readStrongBinder());
          this.scanResidual(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_scanAdDir:
        {
          data.enforceInterface(descriptor);
          com.alterel.sdk.IAdDirCallback _arg0;
          _arg0 = com.alterel.sdk.IAdDirCallback.Stub.asInterface(data.readStrongBinder());
          this.scanAdDir(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_scanApk:
        {
          data.enforceInterface(descriptor);
          com.alterel.sdk.IApkCallback _arg0;
          _arg0 = com.alterel.sdk.IApkCallback.Stub.asInterface(data.readStrongBinder());
          this.scanApk(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_scanSystemCache:
        {
          data.enforceInterface(descriptor);
          com.alterel.sdk.ISystemCacheCallback _arg0;
          _arg0 = com.alterel.sdk.ISystemCacheCallback.Stub.asInterface(data.readStrongBinder());
          this.scanSystemCache(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopScan:
        {
          data.enforceInterface(descriptor);
          this.stopScan();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startUpdateCheck:
        {
          data.enforceInterface(descriptor);
          com.alterel.sdk.ICmSdkUpdateCallback _arg0;
          _arg0 = com.alterel.sdk.ICmSdkUpdateCallback.Stub.asInterface(data.readStrongBinder());
          this.startUpdateCheck(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startUpdateData:
        {
          data.enforceInterface(descriptor);
          this.startUpdateData();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.alterel.sdk.IKSCleaner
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
      @Override public void init(java.lang.String language, java.lang.String country) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(language);
          _data.writeString(country);
          boolean _status = mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().init(language, country);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int getVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getVersion();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getDataVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDataVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDataVersion();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setDebug(boolean debug) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((debug)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setDebug(debug);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isEnableNetworkAccess() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isEnableNetworkAccess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isEnableNetworkAccess();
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
      @Override public void setEnableNetworkAccess(boolean onoff) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((onoff)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setEnableNetworkAccess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setEnableNetworkAccess(onoff);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String[] getResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getResidualFilePaths, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getResidualFilePaths(packageName);
          }
          _reply.readException();
          _result = _reply.createStringArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String[] getCanDeleteResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCanDeleteResidualFilePaths, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCanDeleteResidualFilePaths(packageName);
          }
          _reply.readException();
          _result = _reply.createStringArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long pathCalcSize(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pathCalcSize, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().pathCalcSize(path);
          }
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void scanCache(int flags, com.alterel.sdk.ICacheCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(flags);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_scanCache, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().scanCache(flags, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void scanResidual(int flags, com.alterel.sdk.IResidualCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(flags);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_scanResidual, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().scanResidual(flags, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void scanAdDir(com.alterel.sdk.IAdDirCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_scanAdDir, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().scanAdDir(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void scanApk(com.alterel.sdk.IApkCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_scanApk, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().scanApk(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void scanSystemCache(com.alterel.sdk.ISystemCacheCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_scanSystemCache, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().scanSystemCache(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopScan() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopScan();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startUpdateCheck(com.alterel.sdk.ICmSdkUpdateCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_startUpdateCheck, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startUpdateCheck(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startUpdateData() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startUpdateData, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startUpdateData();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.alterel.sdk.IKSCleaner sDefaultImpl;
    }
    static final int TRANSACTION_init = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getDataVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_setDebug = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_isEnableNetworkAccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setEnableNetworkAccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getResidualFilePaths = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getCanDeleteResidualFilePaths = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_pathCalcSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_scanCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_scanResidual = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_scanAdDir = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_scanApk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_scanSystemCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_stopScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_startUpdateCheck = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_startUpdateData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    public static boolean setDefaultImpl(com.alterel.sdk.IKSCleaner impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.alterel.sdk.IKSCleaner getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void init(java.lang.String language, java.lang.String country) throws android.os.RemoteException;
  public int getVersion() throws android.os.RemoteException;
  public java.lang.String getDataVersion() throws android.os.RemoteException;
  public void setDebug(boolean debug) throws android.os.RemoteException;
  public boolean isEnableNetworkAccess() throws android.os.RemoteException;
  public void setEnableNetworkAccess(boolean onoff) throws android.os.RemoteException;
  public java.lang.String[] getResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException;
  public java.lang.String[] getCanDeleteResidualFilePaths(java.lang.String packageName) throws android.os.RemoteException;
  public long pathCalcSize(java.lang.String path) throws android.os.RemoteException;
  public void scanCache(int flags, com.alterel.sdk.ICacheCallback callback) throws android.os.RemoteException;
  public void scanResidual(int flags, com.alterel.sdk.IResidualCallback callback) throws android.os.RemoteException;
  public void scanAdDir(com.alterel.sdk.IAdDirCallback callback) throws android.os.RemoteException;
  public void scanApk(com.alterel.sdk.IApkCallback callback) throws android.os.RemoteException;
  public void scanSystemCache(com.alterel.sdk.ISystemCacheCallback callback) throws android.os.RemoteException;
  public void stopScan() throws android.os.RemoteException;
  public void startUpdateCheck(com.alterel.sdk.ICmSdkUpdateCallback callback) throws android.os.RemoteException;
  public void startUpdateData() throws android.os.RemoteException;
}
