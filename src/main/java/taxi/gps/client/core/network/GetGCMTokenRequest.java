/*
 * Gets a push token for the sender id in the resources and posts it back through the given
 * Message. register blocks, so this is meant to run in the background.
 */
package taxi.gps.client.core.network;

import android.content.Context;
import android.os.Message;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.L;

/**
 * Registers the device for pushes and delivers the token through the Message, or null when the
 * registration fails.
 */
public class GetGCMTokenRequest implements Runnable {

    private final Context mContext;
    private final Message mMessage;

    public GetGCMTokenRequest(Context context, Message message) {
        mContext = context;
        mMessage = message;
    }

    @Override
    public void run() {
        // Stays null when register throws an IOException, so a failed registration still sends the
        // message, with a null obj.
        String token = null;
        try {
            token = GoogleCloudMessaging.getInstance(mContext).register(mContext.getString(R.string.gcm_sender_id));
        } catch (IOException e) {
            L.verbose("GetGCMTokenRequest. Error : [%s]", e);
        }
        mMessage.obj = token;
        // A Message can be sent only once, so each instance can be run only once.
        mMessage.sendToTarget();
    }
}
