/*
 * Routed news service whose getNewsFragment builds a new NewsTabFragment on each call and returns
 * it as a Fragment. init does nothing.
 */
package com.special.news;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cm.content.newsplugin.news.tab.NewsTabFragment;
import com.cm.content.notifyresult.NotificationResultPage;
import com.special.common.interfaces.news.INewsService;

/**
 * Registered with ARouter under "/news/NewsServiceImpl" so it can be looked up as an INewsService.
 */
@Route(path = "/news/NewsServiceImpl")
public class NewsService implements INewsService {

    private NotificationResultPage notifyListener = null;
    private NotificationResultPage secondNotifyListener = null;

    @Override
    public Fragment getNewsFragment() {
        return NewsTabFragment.newInstance().asFragment();
    }

    @Override
    public void init(Context context) {

    }
}
