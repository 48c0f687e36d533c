/*
 * Provider contract that shows the home screen from a given activity.
 */
package com.special.connector.home;

import android.app.Activity;

import com.special.connector.ICommon;

public interface IHomeProvider extends ICommon {
    public void showHome(Activity activity);
}
