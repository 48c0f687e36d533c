/*
 * Helpers for starting activities from any Context. The finishing check is true only for an
 * Activity context that is finishing, and false for null or non-activity contexts. The launcher
 * returns whether a start succeeded, retrying once with the new-task flag when the first failure's
 * message names that flag.
 */
package com.special.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {
    public static boolean isActivityFinishing(Context context) {
        return context != null && context instanceof Activity && ((Activity)context).isFinishing();
    }

    public static boolean startActivitySafely(Context context,Intent intent){
        try {
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            String errorInfo = e.toString();
            if(errorInfo.contains("FLAG_ACTIVITY_NEW_TASK")){
                // setFlags replaces every flag already on the intent rather than adding NEW_TASK
                // to them, and a second failure falls through to return false.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    context.startActivity(intent);
                    return true;
                }catch (Exception e1){
                }
            }
        }
        return false;
    }
}
