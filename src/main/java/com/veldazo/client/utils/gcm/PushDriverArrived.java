/*
 * Builds the notification for push ID 35, the driver-arrived message. It formats the push message
 * and builds a big-text notification that opens LoginActivity. Where the expanded view is
 * available, it swaps in a custom layout that shows the message and the driver's phone number, and
 * tapping the number starts a call. Before returning, it cancels every notification already shown.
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

public class PushDriverArrived extends AbstractPushNotification {

    public static final int ID = 35;

    public PushDriverArrived(Bundle pBundle) {
        super(pBundle);
    }

    @SuppressLint("NewApi")
    @Override
    public Notification buildNotification(Context context) {
        // Without a context nothing can be built, so null is returned.
        if (context == null) return null;

        CharSequence formatedMsg = getFormatedMessage();
        Notification notification = buildNotification(context, formatedMsg, new NotificationCompat.BigTextStyle(),
                context.getString(R.string.ticker_driver_arrived), LoginActivity.class, R.drawable.ic_launcher, R.string.app_name_new);
        if (isBigViewAbailable()) {
            RemoteViews rlContent = new RemoteViews(context.getPackageName(), R.layout.notification_push);
            rlContent.setTextViewText(R.id.notification__message, formatedMsg);

            // The number is read by getValue under the bundle key "DriverPhone" and serves both as
            // the displayed text and as the call target.
            String phoneNumber = getValue("DriverPhone");
            rlContent.setTextViewText(R.id.notification__driver_phone, phoneNumber);
            // определяем Intent как вызов
            PendingIntent click = PendingIntent.getActivity(context, 123, DeviceUtil.createPhoneCallIntent(context, phoneNumber), 0);
            rlContent.setOnClickPendingIntent(R.id.notification__driver_phone, click);

            // The expanded notification shows this custom layout in place of the big-text style
            // set above.
            notification.bigContentView = rlContent;
        }
        // Clears all notifications already shown before this one is handed back.
        NotificationUtil.cancelAllNotifications(context);
        return notification;
    }

    @Override
    public int getId() {
        return ID;
    }
}
