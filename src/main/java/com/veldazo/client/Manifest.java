/*
 * Holds the app's permission name strings as constants, nested under Manifest.permission.
 */
package com.veldazo.client;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldazo.client.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.veldazo.client.permission.MAPS_RECEIVE";
    }

}
