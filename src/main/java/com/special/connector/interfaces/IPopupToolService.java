/*
 * ARouter service contract to show a popup described by a Bundle and to dismiss it.
 */
package com.special.connector.interfaces;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IPopupToolService extends IProvider {
    void showPopup(Bundle bundle);
    void dismissPopup();
}
