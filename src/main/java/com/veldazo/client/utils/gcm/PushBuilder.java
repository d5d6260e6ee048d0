/*
 * Turns a push message's extras Bundle into the matching notification object by reading its
 * numeric ServiceType value. IDs 34, 37 and 35 map to the order-created, user-offline and
 * driver-arrived notifications. A missing, empty or non-numeric type gives null.
 */
package com.veldazo.client.utils.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import taxi.gps.client.core.util.AbstractPushNotification;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.PushNotification;

public final class PushBuilder {

    private final Bundle mBundle;
    private static final String PUSH_TYPE = "ServiceType";

    public PushBuilder(Bundle pBundle) {
        mBundle = pBundle;
    }

    public PushNotification getPushNotification() {
        AbstractPushNotification notifiction = null;
        if (mBundle != null && !mBundle.isEmpty() && mBundle.containsKey(PUSH_TYPE)) {
            String pushType = mBundle.getString(PUSH_TYPE);
            // Logs the raw type and the "Message" extra before the type is checked.
            L.verbose("Push. getPushNotification : [%s], Message : [%s]", pushType, mBundle.get("Message"));
            if (!TextUtils.isEmpty(pushType)) {
                try {
                    int pushID = Integer.parseInt(pushType);
                    // There is no default branch, so a number outside the three cases, such as 2,
                    // leaves the result null.
                    switch (pushID) {
                        case PushOrderCreated.ID:
                            notifiction = new PushOrderCreated(mBundle); break;
                        case PushUserOffline.ID:
                            notifiction = new PushUserOffline(mBundle); break;
                        case PushDriverArrived.ID:
                            notifiction = new PushDriverArrived(mBundle); break;
                    }
                } catch (NumberFormatException pParseErr) {
                    // a non-numeric push type yields no notification
                }
            }
        }

        return notifiction;
    }

}
