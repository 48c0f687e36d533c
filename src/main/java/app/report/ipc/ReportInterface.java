/*
 * Hand-written Binder interface for the reporting service, in the shape AIDL generates: the
 * interface lists three calls, the nested stub decodes incoming transactions on the service side,
 * and a private proxy encodes calls on the client side. Both sides agree on the transaction codes
 * and on the descriptor string, which the proxy writes as an interface token and the stub checks
 * with enforceInterface. asInterface picks between the in-process object and a proxy. Each call is
 * synchronous and returns only after the other side writes its reply.
 */
package app.report.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReportInterface extends IInterface {
    void reportInfo(String infoc) throws RemoteException;

    void reportInfoNow(String infoc) throws RemoteException;

    String getInfo() throws RemoteException;

    abstract class ReportInterfaceStub extends Binder implements ReportInterface {
        /**
         * The codes are shared by stub and proxy; renumbering one side alone would dispatch calls
         * to the wrong method.
         */
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reportInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reportInfoNow = IBinder.FIRST_CALL_TRANSACTION + 2;

        public ReportInterfaceStub() {
            // Registers this object under the descriptor so queryLocalInterface in asInterface
            // finds it when client and service share a process.
            this.attachInterface(this, "com.cm.base.infoc.base.IMyAidlInterface");
        }

        public static ReportInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match means the caller is in the service's own process, so the object is
            // used directly with no parceling; otherwise calls go through a proxy.
            IInterface anInterface = binder
                    .queryLocalInterface("com.cm.base.infoc.base.IMyAidlInterface");
            if ((anInterface != null) && (anInterface instanceof ReportInterface)) {
                return (ReportInterface) anInterface;
            }
            return new ReportInterfaceProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies to the framework's descriptor query with the same descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.cm.base.infoc.base.IMyAidlInterface");
                    break;
                case TRANSACTION_getInfo:
                    data.enforceInterface("com.cm.base.infoc.base.IMyAidlInterface");
                    String info = this.getInfo();
                    // writeNoException precedes the result so the proxy's readException sees a
                    // clean status before it reads the string.
                    reply.writeNoException();
                    reply.writeString(info);
                    break;
                case TRANSACTION_reportInfo:
                    data.enforceInterface("com.cm.base.infoc.base.IMyAidlInterface");
                    String pageName = data.readString();
                    this.reportInfo(pageName);
                    reply.writeNoException();
                    break;
                case TRANSACTION_reportInfoNow:
                    data.enforceInterface("com.cm.base.infoc.base.IMyAidlInterface");
                    // This reuses pageName from the previous case, because all switch cases share
                    // one scope.
                    pageName = data.readString();
                    this.reportInfoNow(pageName);
                    reply.writeNoException();
                    break;
                default:
                    // Codes not listed here are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ReportInterfaceProxy implements ReportInterface {
            public IBinder remote;

            public ReportInterfaceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void reportInfo(String infoc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cm.base.infoc.base.IMyAidlInterface");
                    _data.writeString(infoc);
                    // Flags 0 make the call block until the service replies; readException
                    // rethrows any exception the service reported.
                    remote.transact(TRANSACTION_reportInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws,
                    // returning them to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportInfoNow(String infoc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cm.base.infoc.base.IMyAidlInterface");
                    _data.writeString(infoc);
                    remote.transact(TRANSACTION_reportInfoNow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cm.base.infoc.base.IMyAidlInterface");
                    remote.transact(TRANSACTION_getInfo, _data, _reply, 0);
                    _reply.readException();
                    // The reply is read before the finally block recycles the parcel.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
