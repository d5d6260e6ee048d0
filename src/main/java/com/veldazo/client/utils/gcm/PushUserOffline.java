/*
 * Notification for push ID 37, shown with the driver-unavailable ticker. It removes any earlier
 * notification with the same ID and builds a plain notification that opens LoginActivity.
 */
package com.veldazo.client.utils.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.veldazo.client.R;
import com.veldazo.client.activities.LoginActivity;

import taxi.gps.client.core.util.AbstractPushNotification;
import taxi.gps.client.core.util.NotificationUtil;

public class PushUserOffline extends AbstractPushNotification {

    public static final int ID = 37;

    public PushUserOffline(Bundle pBundle) {
        super(pBundle);
    }

    @Override
    public Notification buildNotification(Context context) {
        Notification notification = null;
        if (context != null) {
            // Only notifications with ID 37 are cancelled, while the arrived and created pushes
            // clear all of them.
            NotificationUtil.cancelNotification(context, ID);
            CharSequence message = getFormatedMessage();
            // Passes no style, unlike the arrived and created pushes, which pass a BigTextStyle
            // and may add an expanded layout.
            notification = buildNotification(context, message, null,
                    context.getString(R.string.ticker_driver_unavailable), LoginActivity.class, R.drawable.ic_launcher, R.string.app_name_new);
        }

        return notification;
    }

    @Override
    public int getId() {
        return ID;
    }
}
