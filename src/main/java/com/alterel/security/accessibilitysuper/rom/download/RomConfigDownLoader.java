/*
 * Fetches remote ROM configuration and then always moves on to the rule JSON download.
 * startDownload loads the application context and the stored cloud version into fields, then
 * checks the network. When offline it goes straight to RuleJsonDownloader. When online it runs an
 * AsyncTask that reads the download description, validates it, and downloads and unpacks the zip
 * off the main thread, then starts RuleJsonDownloader from onPostExecute whatever the outcome. A
 * zip is fetched only when its version is newer than the stored cloud version, which is updated
 * after a successful download.
 */
package com.alterel.security.accessibilitysuper.rom.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.config.CommonConfig;
import com.alterel.security.accessibilitysuper.modle.rulebean.download.RuleJsonDownloader;
import com.alterel.security.accessibilitysuper.util.AccessibilityUtil;
import com.alterel.utilext.NetworkUtil;
import com.alterel.security.accessibilitysuper.util.LogUtils;
import com.alterel.security.accessibilitysuper.util.ZipUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RomConfigDownLoader {

private final String mTag = "RomConfigDownLoader";

    private Context mContext = null;
    private int mVersion = 0;

    public RomConfigDownLoader() {
    }

    /**
     * mContext set here is used by every later step, including the background task.
     */
    public void startDownload() {
        mContext = ApplicationContextInstance.getInstance().getContext();
        mVersion = CommonConfig.getInstance(mContext).getPermissionCloudVersion();
        startDownloadZipFile();
    }

    /**
     * Both branches end in downloadRuleJson: directly here when the check fails, or from
     * onPostExecute after the background work.
     */
    private void startDownloadZipFile() {
        boolean bStart = isCanStartDownloadZipFile(mContext);
        if (!bStart) {
            Log.d(mTag, "!isCanStartDownloadZipFile");
            downloadRuleJson();
            return;
        }
        getDynamicConfigInfo();
    }
    
    private void downloadRuleJson(){
        new RuleJsonDownloader().startDownload();
    }
    
    /**
     *  检查网络是否可用，并记录本次获取配置的时间
     * @param context
     * @return
     */
    private boolean isCanStartDownloadZipFile(Context context) {
        boolean bConditionOK = false;
        if (!NetworkUtil.IsNetworkAvailable(mContext)) {
            Log.d(mTag, "no network...");
            return bConditionOK;
        }
        
        // The time since the last recorded attempt is only logged, so the result depends on
        // network availability alone.
        long lLastTime = CommonConfig.getInstance(context).getLongValue("cm_cn_permission_getconfig_time", 0);
        long lCurrentTime = System.currentTimeMillis();
        long lTimeInterval = lCurrentTime - lLastTime;
        Log.d(mTag, "get zipfile timeinterval:" + lTimeInterval);
        long daySecond = TimeUnit.DAYS.toMillis(1);
        if (lTimeInterval <= daySecond) {
            Log.d(mTag, "one day is arrive...");
        }
        // Every online call overwrites the stored timestamp with the current time, whether or not
        // a download then happens.
        CommonConfig.getInstance(context).setLongValue("cm_cn_permission_getconfig_time", System.currentTimeMillis());
        
        bConditionOK = true;
        return bConditionOK;
    }
    
    private void getDynamicConfigInfo() {
        // 获取配置文件信息
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    RomDownloadInfo romDownloadInfo = RomConfigDownloadUtils.getDownloadMsgJSON(mContext);
                    if (null != romDownloadInfo) {
                        // The MD5 is written to the shared static field before the URL and version
                        // checks, so it changes even when the download is then rejected.
                        RomConfigFileUtils.zipFileMD5 = romDownloadInfo.getMd5();
                        if (TextUtils.isEmpty(romDownloadInfo.getUrl())) {
                            Log.d(mTag, "dowanload url is empty...");
                            return false;
                        }else if(!romDownloadInfo.getUrl().startsWith("http")){
                            Log.d(mTag, "dowanload url is not begin with http...");
                            return false;
                        }

                        // Only a strictly newer version proceeds: remote 5 against stored 5 is
                        // rejected as old, and remote 6 continues.
                        if (romDownloadInfo.getVersion() <= CommonConfig.getInstance(mContext).getPermissionCloudVersion()) {
                            Log.d(mTag, "version is old");
                            return false;
                        }
                        boolean bStatus = RomConfigDownloadUtils.downloadZip(mContext, romDownloadInfo.getUrl(),
                                romDownloadInfo.getMd5(), romDownloadInfo.getVersion());
                        Log.d(mTag, "download status:" + bStatus);
                        // The stored version advances only on success, so a failed download is
                        // tried again on the next run.
                        if (bStatus) {
                            CommonConfig.getInstance(mContext).setPermissionCloudVersion(romDownloadInfo.getVersion());
                            mVersion = romDownloadInfo.getVersion();
                        }
                        // Unpacking runs whether or not the download succeeded, and true is
                        // returned in both cases. False means no info, a rejected URL or version,
                        // or an exception.
                        unzipFiles(mContext);
                        return true;
                    }
                } catch (Exception e) {
                    Log.d(mTag, "parse model info error:" + Log.getStackTraceString(e));
                }
                return false;
            }

            // Runs on the main thread after doInBackground, and the rule JSON download starts
            // regardless of the result.
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                LogUtils.d(mTag, "parse model info result" + result);
                downloadRuleJson();
            }
        }.execute();
    }

    private void unzipFiles(Context context) {
        Log.d(mTag, "unzipFiles source=" + RomConfigFileUtils.getFilePath(context));
        // The log names the config file path as the source. The downloaded file is deleted
        // afterwards when getDownloadFile returns one.
        ZipUtil.unpackZip(AccessibilityUtil.getSdkFilePath(), RomConfigFileUtils.getFilePath(context));
        File file = RomConfigFileUtils.getDownloadFile(context);
        if (null != file) {
            file.delete();
        }
    }
    private void reportAct (int actid, int isupgrade) {

    }


}
