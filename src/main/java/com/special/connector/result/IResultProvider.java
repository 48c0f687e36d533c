/*
 * Provider contract to select a result type by integer and to open a result page on a given
 * activity from ResultPageData.
 */
package com.special.connector.result;

import android.app.Activity;

import com.special.connector.ICommon;
import com.special.connector.result.bean.ResultPageData;

public interface IResultProvider extends ICommon {

    public void showResultType(int type);

    public void openResultPage(Activity topActivity, ResultPageData resultPageData);

}
