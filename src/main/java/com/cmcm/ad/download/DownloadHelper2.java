/*
 * Follows a downloaded app from install through to launch, using the download content provider and
 * the ad delegate. installApkFile reports and starts the install of a file on disk.
 * handleInstallSuccess looks up the package's download rows, deletes their files, resets the rows,
 * tells download listeners on the main thread, reads ad data from the stored extra JSON, binds and
 * reports the ad, and may launch the app. removeDownloadRecord deletes the package's rows with
 * delayed retries, and launchIntent starts the app, through a deep link if one is given.
 */
package com.cmcm.ad.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.AdItem;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread2;
import com.cmcm.ad.download.install.ApkInstaller;
import com.cmcm.ad.download.report.DownloadReporter;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.framework.DownloadObserver;
import com.special.utils.PackageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper2 {
    private static final String TAG = "int";
    /**
     * Bound to the main looper, so the finish broadcast in handleInstallSuccess runs on the UI
     * thread whatever thread installs are handled on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DownloadHelper2 instance;

    /**
     * 获取实例方法
     */
    public static DownloadHelper2 getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper2.class) {
                if (instance == null) {
                    instance = new DownloadHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private DownloadHelper2() {

    }

    public void installApkFile(Context context, String path, String pkg) {
        if (context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(pkg)) {
            return;
        }

        // The install status is reported before the file check, so it is sent even when the file
        // turns out to be missing.
        ApkInstaller.reportInstallStatus(context, pkg);

        File file = new File(path);
        if (!file.exists()) {
            // A missing file is reported with code 10 and no install is tried.
            new DownloadReporter().reportSync(pkg, null, null, null, 0, 0, 0, 10);
            return;
        }
        ApkInstaller.installApk(context, path, pkg);
    }

    /**
     * synchronized on the singleton, so two install callbacks never reset and report the same
     * records at once.
     */
    public synchronized void handleInstallSuccess(final Context context, final String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        DownloadProgress downloadProgress = DownloadHelper.getInstance().findTask(context, pkg);
        if (downloadProgress == null) {
            return;
        }
        final DownloadState state = downloadProgress.getTask();
        if (state == null) {
            return;
        }
        // A task already in state 8, the same value this method later broadcasts, is skipped, so a
        // repeated callback does not report or launch again.
        if (state.getState() == 8) {
            return;
        }

        Cursor c = null;

        String extra = null;

        final String selection = "apkid=?";
        final String[] selectionArgs = new String[] { pkg };
        try {
            c = context.getContentResolver().query(DownloadContract.contentUri,
                    new String[] {
                            "_data",
                            "extra"
                    },
                    selection, selectionArgs, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c == null) {
            return ;
        }


        try {
            // Each matching row's downloaded file is deleted; if several rows match, extra ends up
            // holding the last row's value.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String pathText = c.getString(0);
                extra = c.getString(1);
                if (!TextUtils.isEmpty(pathText)) {
                    File file = new File(pathText);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        //修改下载管理的当前记录，开始激活
        int updateCount = resetDownloadRecord(context, selection, selectionArgs);
        if (updateCount > 0) {
            if (!TextUtils.isEmpty(pkg) && mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners get a fresh state 8 object carrying the original task's URI
                        // and the package as file key.
                        com.cmcm.download.model.DownloadState finishState = new com.cmcm.download.model.DownloadState(8);
                        finishState.withUri(state.getUri());
                        finishState.setFileKey(pkg);

                        new DownloadObserver().notifyListeners(finishState);
                    }
                });
            }
            String desc = "";
            String posId = "";
            String deepLink = "";
            String referId = null;
            String fbPos = null;

            int isAd = 0;

            int xPosition = -1;
            String hot = null;

            int resType = 0;
            int sugType = 0;

            if(!TextUtils.isEmpty(extra)){
                try{
                    JSONObject jsonObject = new JSONObject(extra);
                    // The ext2 field holds a nested JSON string; if it is missing, getString
                    // throws before any field is read, so every value keeps its default above. For
                    // example, extra {"ext2":"{\"posid\":\"12\",\"is_ad\":1}"} gives posId "12"
                    // and isAd 1, which leads to the launch branch below.
                    jsonObject = new JSONObject(jsonObject.getString("ext2"));//获取复合后的json

                    desc = jsonObject.optString("des", "");
                    posId = jsonObject.optString("posid", "");//动态广告位id
                    referId = jsonObject.optString("rf", null);//获取refer id

                    deepLink = jsonObject.optString("deeplink", "");
                    isAd = jsonObject.optInt("is_ad", 0);
                    jsonObject.optString("browserurl", null);

                    xPosition = jsonObject.optInt("x_posision", -1);
                    hot = jsonObject.optString("hot", "0");
                    fbPos = jsonObject.optString("fbpos", null);

                    resType = jsonObject.optInt("res_type", 0);
                    sugType = jsonObject.optInt("sug_type", 0);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            final AdItem adItem = new AdItem();
            adItem.setPackageName(pkg);
            adItem.setResType(resType);
            adItem.setSugType(sugType);
            adItem.setDesc(desc);
            adItem.setXPosition(xPosition);

            // Only the exact string "1" turns on the rating; a null hot, left when no extra was
            // parsed, gives false.
            if("1".equals(hot)){
                adItem.setShowRating(true);
            }else{
                adItem.setShowRating(false);
            }

            adItem.setFbPos(fbPos);

            AdLogger.logInfoTagged(TAG, "posId = " + posId + ", \u5b89\u88c5\u6210\u529f");

            AdDelegate.getFacade().bindAd(posId, adItem, referId);

            new DownloadReporter().reportSync(adItem.getPackageName(), null, null, null, 0, 0, 0, 7);
            AdDelegate.getAdDelegate().reportAction(posId, 0, 8, null);

            if(isAd == 1){ //走激活逻辑
                //激活处理
                if(!TextUtils.isEmpty(deepLink)) {
                    // With a deep link the app is opened through launchIntent, which builds a VIEW
                    // intent on that link.
                    launchIntent(context, adItem.getPackageName(), deepLink);
                }else{
                    PackageUtils.launchApp(context, adItem.getPackageName());
                    AdLogger.logInfoTagged(TAG, "posId = " + posId + ", \u6fc0\u6d3b\u6210\u529f");
                }

                new DownloadReporter().reportSync(adItem.getPackageName(), null, null, null, 0, 0, 0, 8);//上报激活
                AdDelegate.getAdDelegate().reportAction(posId, 0, 9, null);//上报激活

                AdDelegate.getFacade().showAd(adItem, posId, referId, 0xff, ErrorCodes.KeywordCodes.DEFAULT);
            }

        }
    }

    /**
     * Overload with no selection arguments, for a selection that has no placeholders.
     */
    private int resetDownloadRecord(final Context context, String selection) {
        return resetDownloadRecord(context, selection, null);
    }

    private int resetDownloadRecord(final Context context, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("status", 1000);
        values.put("_data", "");
        ContentResolver resolver = context.getContentResolver();
        // With no resolver, 0 is returned, which the caller treats as no rows updated.
        if (resolver == null) {
            return 0;
        }
        return resolver.update(DownloadContract.contentUri, values, selection, selectionArgs);
    }

    public synchronized void removeDownloadRecord(final Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        final String codeNumber = "apkid=?";
        // The first attempt runs 300 ms later, not right away.
        retryDelete(context, codeNumber, pkg, 0);
    }

    /**
     * Each attempt is posted 300 ms after the one before it. It retries while nothing was deleted
     * and retryCount is at most 5, so calls with counts 0 to 6 give at most seven tries. An
     * IllegalArgumentException ends the retries silently.
     */
    public void retryDelete(final Context context, final String selection, final String args1, final int retryCount){
        UiThread2.postDelayed2(new Runnable() {
            @Override
            public void run() {
                try{
                    int deleteCount = context.getContentResolver().delete(DownloadContract.contentUri,  selection, new String[]{args1});
                    if(deleteCount == 0 && retryCount <= 5){
                        retryDelete(context, selection, args1, retryCount + 1);
                    }
                }catch (IllegalArgumentException e){
                }
            }
        }, 300L);
    }

    /**
     * 统一维护启动Intent的方法
     *
     * @param urlAddress url 地址
     */
    public static void launchIntent(Context context, String pkg, String urlAddress) {
        // If the package has no launch intent, nothing is started in either branch.
        Intent intent = PackageUtils.getLaunchIntent(context, pkg);
        if (intent != null && !TextUtils.isEmpty(urlAddress)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlAddress));
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity;
            // setFlags replaces any flags the launch intent had.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ApkInstaller.startInstallIntent(context, intent);
        } else if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ApkInstaller.startInstallIntent(context, intent);
        }
    }
}
