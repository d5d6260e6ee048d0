package com.veldazo.client;

import taxi.gps.client.core.api2.HttpRequest;

public interface Config {
	// give your server registration url here
	final static String YOUR_SERVER_URL = HttpRequest.SERVER_URL + "RegisterDevice";

    // Google Play client Project ID
    // Place here your Google client Sender ID
	final static String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Tag used on log messages.
	 */
	final static String TAG = "GCM Android Example";

    /**
     * Senders and receivers of this broadcast must use the same action string.
     */
    final static String DISPLAY_MESSAGE_ACTION = "taxi.gps.client.DISPLAY_MESSAGE";

    /**
     * Extra key for the message text.
     */
    final static String EXTRA_MESSAGE = "message";
}
