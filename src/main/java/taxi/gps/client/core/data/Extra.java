package taxi.gps.client.core.data;

import android.os.Bundle;

/**
 * Keys of the extras and fragment arguments the core reads.
 */
public enum Extra {

    PROFILE("taxi.gps.client.core.EXTRA_PROFILE"),
    IS_CLIENT("taxi.gps.client.core.EXTRA_IS_CLIENT");

    private final String mName;

    Extra(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The value under key, or null when the bundle is null, the key is missing or the value is
     * not of the class asked for.
     */
    public static <T> T getInstance(Class<T> clazz, Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        final Object value = bundle.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
