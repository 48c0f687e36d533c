package com.special.connector;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Common base of the feature services that modules look up through ARouter; ARouter calls
 * init(Context) once when it first creates one.
 */
public interface ICommon extends IProvider {
}
