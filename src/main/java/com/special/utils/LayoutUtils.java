package com.special.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

public class LayoutUtils {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidthPixels(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeightPixels(context);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    /**
     * The height left to the activity's content: its visible frame once laid out, else the screen
     * less the status bar.
     */
    public static int getContentHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.height() > 0) {
            return frame.height();
        }
        return getScreenHeight(activity) - DeviceInfo.getStatusBarHeight(activity);
    }

    /**
     * Sets the visibility only when it differs, so an unchanged view is not laid out again.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Android 4.1 and 4.2 can crash when accessibility walks a list whose adapter changes, so the
     * list is kept out of accessibility there.
     */
    public static void applyListViewAccessibilityFix(AbsListView listView) {
        if (listView != null && (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            listView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public static void clearAccessibilityDelegate(View view) {
        if (view != null) {
            view.setAccessibilityDelegate(null);
        }
    }
}
