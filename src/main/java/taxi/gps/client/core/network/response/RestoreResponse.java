package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

/**
 * The session a sign-in or restore opens: the client, the city, the drivers about, the bonuses
 * left and the order still running, if any.
 */
public class RestoreResponse extends BaseResponse {

    @SerializedName("ticket")
    private Ticket ticket;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("city")
    private City city;
    @SerializedName("drivers")
    private List<Profile> drivers;
    @SerializedName("benefits")
    private Benefits benefits;
    @SerializedName("order")
    private DriverAcceptedOrder order;

    public Ticket getTicket() {
        return ticket;
    }

    public Profile getProfile() {
        return profile;
    }

    public City getCity() {
        return city;
    }

    public List<Profile> getDrivers() {
        return drivers;
    }

    public Benefits getBenefits() {
        return benefits;
    }

    /**
     * Null when no order is running.
     */
    public DriverAcceptedOrder getOrder() {
        return order;
    }
}
