/*
 * Shows, hides or finds a fragment by its tag. showFragment reuses a fragment already registered
 * under the tag, or creates one and adds it to the container, then commits. hideFragment hides
 * whatever is under the tag. Both commit with commitAllowingStateLoss, so calls made after the
 * activity has saved its state do not throw, and both log and absorb any other exception.
 * findFragment returns null rather than throwing for a null, finishing or non-FragmentActivity
 * activity, or for an empty tag.
 */
package com.special.clean.prescan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.special.utils.Logger;

public class FragmentUtil {

    // 显示Fragment
    public static void showFragment(Context context, FragmentManager fragmentManager, String
            tag, Bundle args, int containerViewId) {
        try {
            if (null == fragmentManager || TextUtils.isEmpty(tag)) {
                Logger.debugWithTag("FragmentUtil", "FragmentUtil.showFragment NullPointerException ");
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();


            // An existing fragment is only shown again; the args are not applied to it.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            if (null != fragment)// 如果存在，直接显示
            {
                transaction.show(fragment);
            } else {
                // The tag is also the fully qualified class name given to Fragment.instantiate,
                // and args become the new fragment's arguments. A tag that is not a Fragment class
                // name throws, and the catch below logs it.
                Fragment newFragment = Fragment.instantiate(context, tag,args);

                transaction.add(containerViewId, newFragment, tag);
                transaction.show(newFragment);
            }

            // The commit is scheduled, not run at once, so the fragment may not be visible when
            // this returns.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.errorWithTag("FragmentUtil", "FragmentUtilshowFragment exception:" + e);
        }
    }

    // 隐藏Fragment
    public static void hideFragment(FragmentManager fragmentManager, String tag) {
        try {
            if (null == fragmentManager || TextUtils.isEmpty(tag)) {
                Logger.debugWithTag("FragmentUtil", "FragmentUtil.showFragment NullPointerException ");
                return;
            }

            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // With no fragment under the tag, the transaction is still committed
            // with nothing queued.
            if (null != fragment) {
                transaction.hide(fragment);
            }

            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.errorWithTag("FragmentUtil", "FragmentUtilhideFragment exception:" + e);
        }
    }

    // 查找Fragment
    public static Fragment findFragment(Activity activity, String tag) {
        if (activity == null || activity.isFinishing() || !(activity instanceof FragmentActivity)) {
            return null;
        }
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        // 获取管理器
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

        // 根据tag查找Fragment
        return fragmentManager.findFragmentByTag(tag);
    }
}
