/*
 * Supplies a fragment page that meets FragmentPageInfo with neutral answers: no title, no icons,
 * nothing done on selection, and page type 1. View creation and onCreate only defer to the
 * standard Fragment behaviour. Subclasses can override any of these answers, and getHostActivity
 * returns whatever activity the fragment is attached to at the moment of the call.
 */
package com.special.home.card;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.special.base.fragment.FragmentPageInfo;

public class BaseCardFragment extends Fragment implements FragmentPageInfo {

    @Override
    public void setSelected(boolean selected) {


    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The activity hosting this page, or null while the page is not attached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Drawable getSelectedIcon() {
        return null;
    }
}
