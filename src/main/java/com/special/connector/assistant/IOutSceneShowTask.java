/*
 * ARouter provider marker type that declares no methods of its own.
 */
package com.special.connector.assistant;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IOutSceneShowTask extends IProvider{
}
