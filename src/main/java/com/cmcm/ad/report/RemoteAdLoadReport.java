/*
 * Builds the enabled cm_cn_adsdk_load_remote_ad event for one remote ad request. It carries
 * position, platform, return and detail error codes, timings, request count and URL. The
 * constructor writes defaults for every key, including req_type 3 and protocol version 2, and
 * setters then overwrite them. Timing setters turn negatives into 0, and the error message is cut
 * to 50 characters. Sending is sampled by channel match or a 1-in-20 draw.
 */
package com.cmcm.ad.report;

import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.cmcm.ad.data.util.NetworkUtils;

/**
 * 远程加载上报
 */
public class RemoteAdLoadReport extends ReportBase {

    //记录当前的返回值
    private int retCode = 0;

    /**
     * 远程广告申请上报
     */
    public RemoteAdLoadReport() {
        super();
        setEventName("cm_cn_adsdk_load_remote_ad");
        enable();
        initDefaults();
    }

    /**
     * Being public, it can be called again to overwrite every key with its default, which also
     * rereads the network type and control version.
     */
    public void initDefaults() {
        setNetwork().setPosId("").setPlatform((byte)0).setPlatformId("")
                .setRetCode(0).setDetailErrCode(0).setDetailErrMsg("")
                .setPriorityOpen(0).setIdPriorityAd(0).setHttpTime(0).setDbTime(0).setCostTime(0)
                .setReqNumber(0).setVersion().setExtra("").setUrl("")
                .setReqType((byte) 3).setCtrlVersion();
    }

    /**
     * 广告位置标识符
     * @param posid：广告位ID
     */
    public RemoteAdLoadReport setPosId(String posid) {
        putParam("posid", posid);
        return this;
    }

    /**
     * 广告源信息
     */
    public RemoteAdLoadReport setPlatformId(String platformId) {
        putParam("platform_id", platformId);
        return this;
    }

    /**
     * 广告平台
     */
    public RemoteAdLoadReport setPlatform(byte platform) {
        putParam("platform", platform);
        return this;
    }

    /**
     * 返回值
     */
    public RemoteAdLoadReport setRetCode(int retCode) {
        this.retCode = retCode;
        putParam("ret_code", retCode);
        return this;
    }

    /**
     * 详细错误码，没有则填0
     * @param detailErr：详细错误码
     */
    public RemoteAdLoadReport setDetailErrCode(int detailErr) {
        putParam("detail_err_code", detailErr);
        return this;
    }
    /**
     * 详细错误信息，超过50个字符时截断
     * @param errMgs:详细错误信息
     */
    public RemoteAdLoadReport setDetailErrMsg(String errMgs) {
        // Null and empty both become an empty string; otherwise only the first 50 characters are
        // kept, so an 80-character message is sent as its first 50.
        if (TextUtils.isEmpty(errMgs)) {
            errMgs = "";
            putParam("detail_err_msg", errMgs);
        } else {
            errMgs = errMgs.length() > 50 ? errMgs.substring(0, 50) : errMgs;
            putParam("detail_err_msg", errMgs);
        }
        return this;
    }
    /**
     * 是否开启服务端优先级补充
     */
    public RemoteAdLoadReport setPriorityOpen(int priorityOpen) {
        putParam("priority_open", priorityOpen);
        return this;
    }
    /**
     * 服务端优先广告ID
     */
    public RemoteAdLoadReport setIdPriorityAd(int idPriorityAd) {
        putParam("id_priority_ad", idPriorityAd);
        return this;
    }
    /**
     * 记录整体耗时，负值按0上报
     */
    public RemoteAdLoadReport setCostTime(int costTime) {
        // Negative times are sent as 0, so -15 becomes 0, while 1200 is sent unchanged.
        if (costTime < 0 || costTime > Integer.MAX_VALUE) {
            costTime = 0;
        }
        putParam("cost_time", costTime);
        return this;
    }
    /**
     * 文件处理时间
     * @param dbTime：文件处理时间
     */
    public RemoteAdLoadReport setDbTime(int dbTime) {
        // Same rule as cost_time: any negative value is sent as 0.
        if (dbTime < 0 || dbTime > Integer.MAX_VALUE) {
            dbTime = 0;
        }

        putParam("db_time", dbTime);
        return this;
    }
    /**
     * 文件下载时间
     * @param httpTime：文件被下载的时间
     */
    public RemoteAdLoadReport setHttpTime(int httpTime) {
        // Same rule again for the download time.
        if (httpTime < 0 || httpTime > Integer.MAX_VALUE) {
            httpTime = 0;
        }

        putParam("http_time", httpTime);
        return this;
    }
    /**
     * 预留参数
     * @param extra：预留参数
     */
    public RemoteAdLoadReport setExtra(String extra) {
        // Null is written as an empty string.
        if (extra == null) {
            extra = "";
        }
        putParam("extra", extra);
        return this;
    }
    /**
     * 下载路径，可为空
     */
    public RemoteAdLoadReport setUrl(String url) {
        // Null is written as an empty string, so an absent URL still produces the key.
        if (url == null) {
            url = "";
        }
        putParam("url", url);
        return this;
    }

    /**
     * 请求类型
     */
    public RemoteAdLoadReport setReqType(byte type) {
        putParam("req_type", type);
        return this;
    }

    /**
     * 网络状态
     */
    public RemoteAdLoadReport setNetwork() {
        int network = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        putParam("network", network);
        return this;
    }

    /**
     * 协议结构版本号
     */
    public RemoteAdLoadReport setVersion() {
        // Always written as 2; callers cannot choose another protocol version.
        putParam("version", (byte)2);
        return this;
    }

    /**
     * 云控的上报版本号
     */
    public RemoteAdLoadReport setCtrlVersion() {
        // Reads ad_remote_load_ver, giving 1 when the config lacks the key and 0 without a config
        // provider.
        int version = getConfigInt("ad_remote_load_ver");
        putParam("ctrl_ver", version);
        return this;
    }

    /**
     * 服务端请求次数
     * @param number:服务端请求数
     */
    public RemoteAdLoadReport setReqNumber(int number) {
        putParam("req_number", number);
        return this;
    }
    @Override
    protected boolean shouldReport() {
        // Sent when the feature switch is on or the app channel is listed in ad_remote_load_cn;
        // otherwise about 1 report in 20 goes out.
        String config = getConfigString("ad_remote_load_cn");
        if (isChannelMatch(config)) {
            return true;
        }
        return randomHit(20);
    }
}
