package taxi.gps.client.core.util;

import android.util.Log;

/**
 * The app's log, under the tag "taxi".
 */
public final class L {

    private static final String TAG = "taxi";

    private L() {
    }

    public static void verbose(String format, Object... args) {
        Log.v(TAG, StringUtil.getFormattedString(format, args));
    }
}
