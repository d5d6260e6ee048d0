package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import taxi.gps.client.core.data.Ticket;

/**
 * The client's word on a finished order; the message may be empty. The ticket is set just
 * before sending.
 */
public class FeedbackRequest extends BaseRequest implements Serializable {

    @SerializedName("token")
    private Ticket token;
    @SerializedName("driverId")
    private final int driverId;
    @SerializedName("message")
    private final String message;
    @SerializedName("orderId")
    private final int orderId;

    public FeedbackRequest(int driverId, String message, int orderId) {
        this.driverId = driverId;
        this.message = message;
        this.orderId = orderId;
    }

    public String getMessage() {
        return message;
    }

    public void setTicket(Ticket ticket) {
        this.token = ticket;
    }
}
