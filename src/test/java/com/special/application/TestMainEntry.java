package com.special.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cm.base.infoc.base.InfocService;

import org.robolectric.Robolectric;

/**
 * Host set-up for MainEntryTest, not app code: MainEntry as a device runs it. Each test is a fresh
 * process (BaseApplication keeps the first context it is given, which in one JVM would be an
 * earlier test's), and the report service answers the main process's bind with its binder, as
 * Android does (Robolectric hands a bind a null binder unless told before the bind, which MainEntry
 * makes in onCreate).
 */
public class TestMainEntry extends MainEntry {

    @Override
    protected void attachBaseContext(Context base) {
        appContext = null;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Intent bind = new Intent(this, InfocService.class);
        InfocService service = Robolectric.buildService(InfocService.class, bind).get();
        service.onCreate();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, InfocService.class), service.onBind(bind));
        super.onCreate();
    }
}
