/*
 * Provider contract, found through ARouter, that supplies the news screen as a Fragment.
 */
package com.special.common.interfaces.news;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface INewsService extends IProvider {

    Fragment getNewsFragment();

}
