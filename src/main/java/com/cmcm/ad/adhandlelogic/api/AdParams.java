/*
 * Describes a mutable holder of values carried through the ad flow. reset clears it so one object
 * can be reused, and putExtra attaches untyped values under a string key. Done is the completion
 * callback stored in it, and its onComplete forwards to onDone so one callback serves both
 * completion styles.
 */
package com.cmcm.ad.adhandlelogic.api;

import android.content.Context;

import com.cmcm.ad.interfaces.AdItem;

public interface AdParams {

    /**
     * 回调
     */
    public interface Done {
        public void onDone();

        /** The same completion under the name AdFlowHandler gives it. */
        default void onComplete() {
            onDone();
        }
    }

    /**
     * 重置
     */
    public void reset();

    /**
     * 设置类型
     */
    public void setType(int type);

    /**
     * 返回类型
     */
    public int getType();

    public void setMessage(String message);

    public String getMessage();

    public void setAdItem(AdItem adItem);

    public AdItem getAdItem();

    /**
     * 设置Context
     */
    public void setContext(Context context);

    public Context getContext();

    /**
     * 可取消
     */
    public void setCancelable(boolean cancelable);

    public boolean isCancelable();

    public void setCallback(Done callback);

    public Done getCallback();

    /**
     * Title, icon URL and subtitle have getters but no setters here, so an implementation decides
     * how they are filled.
     */
    public String getTitle();

    public String getIconUrl();

    public String getSubtitle();

    public void setEnabled(boolean enabled);

    public boolean isEnabled();

    /**
     * 附加任意参数
     */
    public void putExtra(String key, Object extra);
}
