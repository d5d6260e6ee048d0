package taxi.gps.client.core.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class NotificationUtil {

    private static final String ACTION_PUSH_SHOULD_CHANGE_APP = "taxi.gps.client.ACTION_PUSH_SHOULD_CHANGE_APP";
    private static final String EXTRA_PUSH_ID = "taxi.gps.client.EXTRA_PUSH_ID";

    private NotificationUtil() {
    }

    /**
     * Shows the push's notification, if it builds one, under the push's id. Either way the app is
     * told of the push by a local broadcast carrying that id.
     */
    public static void sendNotification(Context context, PushNotification push) {
        final Notification notification = push.buildNotification(context);
        if (notification != null) {
            getManager(context).notify(push.getId(), notification);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ACTION_PUSH_SHOULD_CHANGE_APP).putExtra(EXTRA_PUSH_ID, push.getId()));
    }

    public static void cancelAllNotifications(Context context) {
        getManager(context).cancelAll();
    }

    public static void cancelNotification(Context context, int id) {
        getManager(context).cancel(id);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
