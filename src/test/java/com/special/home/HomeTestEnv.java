package com.special.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * What a test of the home/splash/setting screens needs besides the application (MainEntry, which
 * sets up MMKV and ARouter): ARouter keeps the context of the first application it was
 * initialised with, which in one test JVM is an earlier test's, so it is pointed at this one.
 */
public final class HomeTestEnv {

    private HomeTestEnv() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        return app;
    }

    /**
     * Home as the splash opens it (route /home/HomeActivity), its card list laid out; what the
     * first start opened besides is dropped.
     */
    public static WifiHomeActivity openHome(Application app) {
        WifiHomeActivity home = Robolectric.buildActivity(WifiHomeActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.main_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // the first start asks for permissions through the system's request screen
        while (shadowOf(app).getNextStartedActivity() != null) {
            // not a feature
        }
        return home;
    }

    /** The tap area of the home card with this title. */
    public static View card(WifiHomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.main_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(R.id.tv_main_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return row.findViewById(R.id.rl_main_list_item);
            }
        }
        throw new AssertionError("no card " + title);
    }
}
