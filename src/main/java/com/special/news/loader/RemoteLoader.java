/*
 * Builds and describes a remote news request for one scenario: loadFirst or loadUpdate fills a
 * fresh NewsParams with action, scenario id, count, mode and client type, and the result is then
 * read through getRequest or changed by applyParam. The action string drives isFirstLoad and the
 * label in toString, while onLoadMore sets the loaded flag and clears the first-load flag.
 */
package com.special.news.loader;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.BaseRequest;
import com.special.news.config.NewsSdk;
import com.special.news.http.NewsParams;
import com.special.news.model.ONewsScenario;

public class RemoteLoader extends BaseRequest {


    public RemoteLoader(ONewsScenario toLoadScenario) {
        super(toLoadScenario);
    }


    boolean loaded = false;

    public boolean isPrefetch() {
        return prefetch;
    }

    boolean prefetch = false;


    public boolean isLoaded() {
        return loaded;
    }


    NewsParams request = null;


    boolean firstLoad = true;


    boolean insertAhead = false;

    /**
     * Remote results are written to the provider cache.
     */
    boolean saveToCache = true;

    /**
     * start and limit begin at sentinel values, and toString prints them only when insertAhead is
     * true.
     */
    int start = Integer.MIN_VALUE;
    int limit = -1;
    String mode = "1";
    /**
     * 发起更新请求
     */
    public RemoteLoader loadUpdate() {
        // Unlike loadFirst, an update also sets forceReload on the base request. Both paths ask
        // for 10 items with the current mode, and ctype falls back to the key of NewsSdk.instance
        // when the scenario has no sdk name of its own.
        setAction("3");
        // 生成请求
        request = NewsParams.createFresh();
        request.setAct("3");//更新操作
        request.setScenario(scenario.getHexId());
        request.setCount(10);//默认请求10条新闻
        request.setMode(mode);
        request.setCtype(scenario.resolveSdkName(NewsSdk.instance));
        setForceReload(true);//强制远程加载
        return this;
    }


    public RemoteLoader loadFirst() {
        setAction("1");

        // 生成请求
        request = NewsParams.createFresh();
        request.setAct("1");//首次加载操作
        request.setScenario(scenario.getHexId());
        request.setCount(10);//默认请求10条新闻
        request.setMode(mode);
        request.setCtype(scenario.resolveSdkName(NewsSdk.instance));
        return this;
    }

    /**
     * Decided by the action string, not by the firstLoad field, so it is true only after loadFirst
     * or setAction("1").
     */
    public boolean isFirstLoad() {
        return "1".equals(action);
    }

    /**
     * 当前加载动作：1 首次，2 更多，3 更新
     */
    @Deprecated
    private String action;

    public void setAction(String action) {
        this.action = action;
    }



    /**
     * A later page has been fetched: the loader is no longer on its first load.
     */
    public void onLoadMore() {
        loaded = true;
        firstLoad = false;
    }

    public boolean isInsertAhead() {
        return insertAhead;
    }

    /**
     * 应用外部参数
     */
    public void applyParam(String offset) {
        // The request must already exist: before loadFirst or loadUpdate it is null and this call
        // throws.
        request.setOffset(offset);
    }



    /**
     * Maps the action code to its display label for toString; any other code, null included, gives
     * the unknown label.
     */
    private String actionLabel() {
        if ("3".equals(action)) {
            return "(更新)";
        } else if ("1".equals(action)) {
            return "(首次)";
        } else if ("2".equals(action)) {
            return "(更多)";
        }

        return "未知";
    }

    @Override
    public String toString() {
        StringBuilder l = new StringBuilder();
        l.append("[LOAD_REMOTE]" + scenario + "\n");
        l.append("    * URL         : " + "\n");
        // Logger2.formatLines splits the URL on "&"; with no request yet, an empty string is
        // formatted instead.
        l.append(Logger2.formatLines(null, null != request ? request.getUrl() : "", "&", 2)).append("\n");
        l.append("    * ACTION      : " + action + actionLabel() + "\n");
        l.append("    * MODE        : " + mode + "\n");
        l.append("    * INSERT_AHEAD: " + (isInsertAhead() ? "前插" : "后插") + "\n");
        if (insertAhead) {
            l.append("    * USE_CACHED  : " + insertAhead + "\n");
            l.append("        * START   : " + start + "\n");
            l.append("        * LIMIT   : " + limit + "\n");
        }
        return l.toString();
    }

    public NewsParams getRequest() {
        return request;
    }
}
