/*
 * Static device helpers: the screen width, whether a network is connected (read through the
 * application context), and opening the dialer.
 */
package taxi.gps.client.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import taxi.gps.client.core.AbstractApplication;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The display width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static boolean isInternetAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) AbstractApplication.getApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // This reports that a network link is connected, not that a given server can be reached.
        return network != null && network.isConnected();
    }

    public static void phoneCall(Context context, String phone) {
        final Intent intent = createPhoneCallIntent(context, phone);
        // Starting an activity from a non-Activity context requires NEW_TASK; without it Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the dialer with the number; the user places the call.
     */
    public static Intent createPhoneCallIntent(Context context, String phone) {
        // ACTION_DIAL needs no call permission. The number is appended to "tel:" as given, without
        // encoding.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }
}
