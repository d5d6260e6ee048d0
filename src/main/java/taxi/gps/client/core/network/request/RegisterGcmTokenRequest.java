package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;

/**
 * Registers the device's push token with the account of the ticket.
 */
public class RegisterGcmTokenRequest extends BaseRequest {

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("gcmToken")
    private final String gcmToken;

    public RegisterGcmTokenRequest(Ticket token, String gcmToken) {
        this.token = token;
        this.gcmToken = gcmToken;
    }
}
