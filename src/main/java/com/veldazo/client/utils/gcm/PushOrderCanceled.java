/*
 * Notification for push ID 2. It ignores the push contents and builds a fixed notification that
 * vibrates, has the literal title "Title" and text "Subtitle", and is dismissed when tapped.
 */
package com.veldazo.client.utils.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldazo.client.R;

import taxi.gps.client.core.util.AbstractPushNotification;

public class PushOrderCanceled extends AbstractPushNotification {

    public static final int ID = 2;

    public PushOrderCanceled(Bundle pBundle) {
        super(pBundle);
    }

    @Override
    public Notification buildNotification(Context context) {
        // Without a context nothing can be built, so null is returned.
        if (context == null) {
            return null;
        }
        // Unlike the other push types, this one sets no content intent and leaves earlier
        // notifications in place.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentTitle("Title")
                .setContentText("Subtitle");
        return builder.build();
    }

    @Override
    public int getId() {
        return ID;
    }
}
