package com.special.connector.interfaces;

import android.app.Service;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter service that shows, hides and cancels the tool notification and binds it to a Service.
 */
public interface INotificationToolService extends IProvider {
    void showNotification(Bundle b);
    void bindNotificationService(Service s);
    void hideNotification();
    void cancelNotification();
}
