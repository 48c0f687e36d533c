/*
 * Runs when the bound identifier service connects. Under the owning OaidService's lock, it wraps
 * the binder, has the service read the identifier, unbinds, and then wakes threads waiting on the
 * service's condition.
 */
package com.sdk.plus.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sdk.plus.log.LogUtil;

final class OaidServiceConnection implements ServiceConnection {
    final OaidService service;

    OaidServiceConnection(OaidService oaidService) {
        service = oaidService;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service.lock.lock();
        try {
            LogUtil.log(OaidService.TAG, "onServiceConnected");
            service.binderProxy = new OaidBinderProxy(iBinder);
            service.readOaid();
            service.context.unbindService(service.connection);
            LogUtil.log(OaidService.TAG, "oaidForHUAWEI service unBind");
            // This signal comes only after readOaid and the unbind, so woken threads see the value
            // already read. If an earlier step throws, the Throwable is swallowed and this signal
            // is skipped.
            service.condition.signalAll();
        } catch (Throwable th) {} finally {
            service.lock.unlock();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        LogUtil.log(OaidService.TAG, "onServiceDisconnected");
    }
}
