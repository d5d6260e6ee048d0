/*
 * A lazily created single instance that saves the current driver's profile ID under the key
 * "current_driver" in the app-private preferences file "taxi.pref".
 */
package com.veldazo.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.util.AbstractPrefUtil;

public class PreferensUtils extends AbstractPrefUtil {

    private static PreferensUtils instance;

    public static PreferensUtils getInstance() {
        if (instance == null) {
            instance = new PreferensUtils();
        }

        return instance;
    }

    private PreferensUtils() {
    }

    public void storeCurrDriverID(int pDriverProfileID) {
        SharedPreferences settings = AbstractApplication.getApp().getSharedPreferences("taxi.pref", Context.MODE_PRIVATE);

        // commit writes synchronously, so the calling thread waits until the value is stored.
        settings.edit().putInt("current_driver", pDriverProfileID).commit();
    }

}
