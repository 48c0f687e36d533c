package host;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Host set-up, not app code: on a device, binding to one of the app's own services (declared in its
 * manifest) creates that service and hands its onBind binder to the connection. Robolectric hands a null
 * binder unless a test registered one; this does what the system would: it creates the app's service once
 * per component and registers its binder, unless a binder was registered already.
 */
@Implements(Instrumentation.class)
public class ShadowOwnServiceBinding extends ShadowInstrumentation {

    private final Map<ComponentName, IBinder> binders = new HashMap<>();

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        bindOwnService(intent);
        return super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        bindOwnService(intent);
        return super.bindService(intent, flags, executor, connection);
    }

    private void bindOwnService(Intent intent) {
        if (registeredBinder(intent) != null) {
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return;
        }
        ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        IBinder binder = binders.get(component);
        if (binder == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().get();
                binder = service.onBind(intent);
            } catch (ClassNotFoundException e) {
                return;
            }
            if (binder == null) {
                return;
            }
            binders.put(component, binder);
        }
        org.robolectric.Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    private IBinder registeredBinder(Intent intent) {
        Object data = getServiceConnectionDataWrapper(intent);
        if (data == null) {
            return null;
        }
        try {
            for (Field field : data.getClass().getDeclaredFields()) {
                if (IBinder.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (IBinder) field.get(data);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
