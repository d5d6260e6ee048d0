package taxi.gps.client.core.widget;

import android.graphics.Typeface;

/**
 * Typefaces of the Roboto widgets, taken from the system font families.
 */
public enum Font {
    LIGHT("sans-serif-light");

    private final String mFamily;

    Font(String family) {
        mFamily = family;
    }

    public Typeface getTypeface() {
        return Typeface.create(mFamily, Typeface.NORMAL);
    }
}
