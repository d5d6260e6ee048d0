/*
 * Each value is written as a Gson JSON string under its own key and read back through GsonUtil. A
 * load gives null when the key is absent or its text does not parse.
 */
package taxi.gps.client.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

/**
 * Keeps the session's ticket and the user's profile, as JSON, in the app's "taxi.pref" file.
 */
public abstract class AbstractPrefUtil {

    /**
     * Opened in private mode, so only this app can read the file.
     */
    private static final String PREF_NAME = "taxi.pref";
    private static final String KEY_TICKET = "ticket";
    private static final String KEY_PROFILE = "profile";

    protected AbstractPrefUtil() {
    }

    /**
     * A null ticket removes the stored one.
     */
    public void storeTicket(Ticket ticket) {
        store(KEY_TICKET, ticket);
    }

    public Ticket loadTicket() {
        // An absent key yields a null string, which GsonUtil turns into a null ticket.
        return GsonUtil.fromJson(getPreferences().getString(KEY_TICKET, null), Ticket.class);
    }

    public void saveProfile(Profile profile) {
        store(KEY_PROFILE, profile);
    }

    public Profile loadProfile() {
        return GsonUtil.fromJson(getPreferences().getString(KEY_PROFILE, null), Profile.class);
    }

    private void store(String key, Object value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Removing the key rather than storing "null" makes the next load return null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after this sees the new value.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return AbstractApplication.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
