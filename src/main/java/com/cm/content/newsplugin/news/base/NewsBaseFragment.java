/*
 * Base fragment that stores the Activity passed to onAttach and, once created, the fragment's own
 * Resources in private fields. The activity is stored before super.onAttach runs, and the
 * resources are read only after super.onCreate.
 */
package com.cm.content.newsplugin.news.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class NewsBaseFragment extends Fragment {
    CharSequence tag       = NewsBaseFragment.class.getSimpleName();
    private Activity  activity;
    private Resources resources = null;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        NewsBaseFragment.this.setActivity(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than at field initialisation, because getResources needs the fragment
        // to be attached, which it is by onCreate.
        resources = getResources();
    }
}
