/*
 * Sends activity resume and pause events to the reporting side, keyed by the activity's local
 * class name. When a remote ReportInterface has been stored in the shared static
 * InfocHelper.listener, the event goes over it; otherwise it goes to the in-process InfocClient
 * singleton. All other lifecycle callbacks are empty.
 */
package app.report.ipc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import app.report.log.Logger2;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.log(" onActivityResumed name:"
                + activity.getLocalClassName());
        // InfocHelper.listener is read at each event, so the route can change between callbacks
        // once the static is set or cleared elsewhere.
        if(InfocHelper.listener != null)
        {
            try {
                // A RemoteException is only printed; the event is not passed to the local
                // InfocClient in that case.
                InfocHelper.listener.reportInfo(activity.getLocalClassName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            InfocClient.getInstance().onResume(activity.getLocalClassName());
        }

    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Logger2.log(" onActivityPaused name:"
                + activity.getLocalClassName());
        long time = System.currentTimeMillis();
        if(InfocHelper.listener != null)
        {
            try {
                // Pause goes through reportInfoNow, while resume uses reportInfo.
                InfocHelper.listener.reportInfoNow(activity.getLocalClassName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            InfocClient.getInstance().onPause(activity.getLocalClassName());
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
