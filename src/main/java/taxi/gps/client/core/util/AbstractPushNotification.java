/*
 * Subclasses supply the notification and its id. The protected helper builds the usual form: a tap
 * opens the target activity, the notification cancels itself when tapped, and it uses the default
 * sound, vibration and lights. The id also serves as the PendingIntent's request code.
 */
package taxi.gps.client.core.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * A push built from the GCM bundle: its text is the bundle's "Message".
 */
public abstract class AbstractPushNotification implements PushNotification {

    private static final String KEY_MESSAGE = "Message";

    private final Bundle mBundle;

    public AbstractPushNotification(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    public abstract Notification buildNotification(Context context);

    @Override
    public abstract int getId();

    public CharSequence getFormatedMessage() {
        final String message = getValue(KEY_MESSAGE);
        // A push without a "Message" entry shows empty text rather than null.
        return message == null ? "" : message;
    }

    public String getValue(String key) {
        // Null when the bundle has no such key.
        return mBundle.getString(key);
    }

    public boolean isBigViewAbailable() {
        // True from API 16 (Jelly Bean) upward, the level that expanded notification styles
        // require.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * A tap opens target, on top of a cleared task. style may be null; a BigTextStyle shows the
     * whole message.
     */
    @SuppressWarnings("deprecation")
    protected Notification buildNotification(Context context, CharSequence message, NotificationCompat.Style style,
                                             String ticker, Class<? extends Activity> target, int smallIconRes,
                                             int titleStringRes) {
        final Intent intent = new Intent(context, target);
        // NEW_TASK is needed because context may not be an activity. CLEAR_TOP closes any
        // activities above an existing target instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using getId() as the request code keeps separate PendingIntents for pushes with
        // different ids, and FLAG_UPDATE_CURRENT updates the one already held for the same id.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconRes)
                .setContentTitle(context.getString(titleStringRes))
                .setContentText(message)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(PendingIntent.getActivity(context, getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The big text is filled with the same message before the style is attached, so the
        // expanded view shows the whole text.
        if (style instanceof NotificationCompat.BigTextStyle) {
            ((NotificationCompat.BigTextStyle) style).bigText(message);
        }
        // With no style the notification shows only the single collapsed line.
        if (style != null) {
            builder.setStyle(style);
        }
        return builder.build();
    }
}
