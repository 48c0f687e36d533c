package com.sdk.plus.oaid;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.sdk.plus.log.LogUtil;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the push vendor's "plus" SDK (com.sdk.plus, not served): holds what
 * OaidServiceConnection uses while it reads the OAID from the bound service; waiters wait on
 * condition under lock.
 */
public class OaidService {
    static final String TAG = "OaidService";

    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    final Context context;
    final ServiceConnection connection;
    OaidBinderProxy binderProxy;
    String oaid;

    public OaidService(Context context) {
        this.context = context;
        this.connection = new OaidServiceConnection(this);
    }

    void readOaid() {
        try {
            oaid = binderProxy.getOaid();
            LogUtil.log(TAG, "oaid read");
        } catch (RemoteException e) {
            LogUtil.log(TAG, "oaid read failed: " + e);
        }
    }
}
