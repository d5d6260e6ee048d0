package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * A reply that only tells whether the request succeeded. With ILLEGAL_OPERATION it also carries
 * the order's current status.
 */
public class StatusResponse extends BaseResponse {

    @SerializedName("orderStatus")
    private Integer orderStatus;

    public boolean isValid() {
        return noError();
    }

    /**
     * An OrderStatus id, or null.
     */
    public Integer getOrderStatus() {
        return orderStatus;
    }
}
