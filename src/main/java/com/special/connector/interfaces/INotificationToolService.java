/*
 * ARouter service contract to show a notification described by a Bundle and bind it to a running
 * Service. It can then hide or cancel the notification.
 */
package com.special.connector.interfaces;

import android.app.Service;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface INotificationToolService extends IProvider {
    void showNotification(Bundle bundle);
    void bindNotificationService(Service service);
    void hideNotification();
    void cancelNotification();
}
