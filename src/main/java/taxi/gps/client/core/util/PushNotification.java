package taxi.gps.client.core.util;

import android.app.Notification;
import android.content.Context;

/**
 * A push message turned into a notification. The id is also the notification's id.
 */
public interface PushNotification {

    /**
     * May return null, then nothing is shown.
     */
    Notification buildNotification(Context context);

    int getId();
}
