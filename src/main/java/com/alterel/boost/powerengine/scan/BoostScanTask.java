/*
 * Base for one boost pass over a setting of type S. Subclasses give their type, scan
 * asynchronously through IScanTaskCallback, or return a BoostResult synchronously from scanSync.
 */
package com.alterel.boost.powerengine.scan;

import android.content.Context;

import com.alterel.boost.powerengine.data.BoostResult;

/**
 * One pass of the boost engine over the setting it is given.
 */
public abstract class BoostScanTask<S> {

    /**
     * The engine's cloud pass relays each of these calls and waits on onScanFinish alone.
     */
    public interface IScanTaskCallback {
        void onScanStart();

        void onScanProgress(Object data);

        void onScanPreFinish(Object result);

        void onScanFinish(Object result);
    }

    protected Context mContext;
    protected S mSetting;

    public BoostScanTask(Context context, S setting) {
        mContext = context;
        mSetting = setting;
    }

    public abstract int getType();

    public abstract void scan(IScanTaskCallback callback);

    public abstract BoostResult scanSync();
}
