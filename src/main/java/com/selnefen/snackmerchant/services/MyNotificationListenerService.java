/*
 * Registers as a notification listener but adds nothing: onCreate only defers to the superclass
 * and posted notifications are ignored.
 */
package com.selnefen.snackmerchant.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class MyNotificationListenerService extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    }
}
