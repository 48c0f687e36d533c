/*
 * Binder connection callback for the reporting service. On connect it wraps the binder as a
 * ReportInterface, stores it in the static InfocHelper.listener and asks the service for a session
 * id; on disconnect it clears that field.
 */
package app.report.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.report.util.Logger;

public final class ReportConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        InfocHelper.listener = ReportInterface.ReportInterfaceStub.asInterface(service);
        Logger.info("=======================onServiceBinded==================");
        try {
            // getInfo is a synchronous cross-process call, and a RemoteException skips
            // setSessionId, so the session id is not updated.
            InfocClient.getInstance().setSessionId(InfocHelper.listener.getInfo());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("=======================onServiceDisconnected==================");
        InfocHelper.listener = null;
    }
}
