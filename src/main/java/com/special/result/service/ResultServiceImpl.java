/*
 * Exposes the result module to other modules as an IResultProvider routed at /result/service and
 * hands its work to ResultPageLauncher; init does nothing.
 */
package com.special.result.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.result.launcher.ResultPageLauncher;
import com.special.utils.Logger;

@Route(path = "/result/service")
public class ResultServiceImpl implements IResultProvider {


    @Override
    public void init(Context context) {

    }

    @Override
    public void showResultType(int from) {
        // Despite its name, this method only preloads the interstitial for the given source and
        // logs that it did.
        ResultPageLauncher.preloadInterstitial(from);
        Logger.errorWithTag("resultPage", "=====preloadAd");
    }

    @Override
    public void openResultPage(Activity activity, ResultPageData resultPageData) {
        ResultPageLauncher.openResultPage(activity, resultPageData);
    }

}
