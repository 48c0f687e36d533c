/*
 * Static helpers that start and stop a linear-rate loading animation from a resource on an
 * ImageView, which is shown while it spins and removed from layout when stopped. There is also a
 * check, logged to the system log, of whether a class can be loaded by name.
 */
package com.special.wifi.antivirus.compat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.alterel.wifi.R;

public class LoadingAnimator {
    public static void startLoading(Context context, ImageView spinner){
        // The animation is loaded even when the spinner is null. Replacing its interpolator with a
        // linear one makes it run at a constant rate, whatever the resource says.
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.wifi_scan_help_intl_load_animation);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        if (spinner != null){
            spinner.setVisibility(View.VISIBLE);
            spinner.startAnimation(rotateAnimation);
        }
    }

    public static void stopLoading(ImageView spinner){
        if (spinner != null){
            spinner.clearAnimation();
            // GONE rather than INVISIBLE, so the spinner also gives up its layout space.
            spinner.setVisibility(View.GONE);
        }
    }

    public static boolean isClassMissing(String className) {
        // Class.forName also initializes the class. Only ClassNotFoundException is turned into
        // true; linkage or initializer errors reach the caller.
        try {
            Log.i("CheckClassNoDefError", "class=" + Class.forName(className).toString() + " result=false");
            return false;
        } catch (final ClassNotFoundException e) {
            Log.i("CheckClassNoDefError", "class=" + className + " result=true");
            return true;
        }
    }
}
