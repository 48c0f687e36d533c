/*
 * Keeps a static, duplicate-free list of open activities; each stays referenced until it is
 * removed or until finishAll, which finishes those not already finishing and then empties the
 * list.
 */
package com.special.wifi.common.ui;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of open activities so they can all be finished at once
 */

public class ActivityStack {
    private static List<FragmentActivity> activities = new ArrayList<>();

    public static void add(FragmentActivity activity){
        if (!activities.contains(activity)){
            activities.add(activity);
        }
    }

    public static void remove(FragmentActivity activity){
        if (activities.contains(activity)){
            activities.remove(activity);
        }
    }

    public static void finishAll(){
        for (FragmentActivity activity:activities){
            if (!activity.isFinishing()){
                activity.finish();
            }
        }
        // Cleared after the loop rather than inside it, so the iteration never sees the list
        // change.
        activities.clear();
    }
}
