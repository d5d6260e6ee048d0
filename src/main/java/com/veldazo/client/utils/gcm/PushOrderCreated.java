/*
 * Builds the notification for push ID 34, the order-created message. It uses the order-created
 * ticker and a big-text notification that opens LoginActivity. When the expanded view is
 * available, it adds a custom layout with the message and the driver's phone number, and tapping
 * the number places a call. Every earlier notification is cancelled first.
 */
package com.veldazo.client.utils.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.veldazo.client.R;
import com.veldazo.client.activities.LoginActivity;

import taxi.gps.client.core.util.AbstractPushNotification;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.NotificationUtil;

public class PushOrderCreated extends AbstractPushNotification {

    public static final int ID = 34;

    public PushOrderCreated(Bundle pBundle) {
        super(pBundle);
    }

    @SuppressLint("NewApi")
    @Override
    public Notification buildNotification(Context context) {
        // Returns null when no context is given, since no resources or layout can be loaded.
        if (context == null) return null;

        CharSequence formatedMsg = getFormatedMessage();
        Notification notification = buildNotification(context, formatedMsg, new NotificationCompat.BigTextStyle(),
                context.getString(R.string.ticker_order_created), LoginActivity.class, R.drawable.ic_launcher, R.string.app_name_new);
        if (isBigViewAbailable()) {
            RemoteViews rlContent = new RemoteViews(context.getPackageName(), R.layout.notification_push);
            rlContent.setTextViewText(R.id.notification__message, formatedMsg);

            // Taken from the push under "DriverPhone". It sets both the text of the phone view and
            // the number the call intent dials.
            String phoneNumber = getValue("DriverPhone");
            rlContent.setTextViewText(R.id.notification__driver_phone, phoneNumber);
            // определяем Intent как вызов
            PendingIntent click = PendingIntent.getActivity(context, 123, DeviceUtil.createPhoneCallIntent(context, phoneNumber), 0);
            rlContent.setOnClickPendingIntent(R.id.notification__driver_phone, click);

            // Replaces the big-text expanded view with the custom layout, which holds the message
            // and the callable number.
            notification.bigContentView = rlContent;
        }
        // Cancels all current notifications, so this one is handed back with none of the earlier
        // ones still shown.
        NotificationUtil.cancelAllNotifications(context);
        return notification;
    }

    @Override
    public int getId() {
        return ID;
    }
}
