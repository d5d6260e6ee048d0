/*
 * Request body that sends a whole Profile together with the session ticket; Gson writes them under
 * the keys token and profile.
 */
package taxi.gps.client.core.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

public class UpdateProfileRequest extends BaseRequest {

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("profile")
    private final Profile profile;

    public UpdateProfileRequest(Ticket token, Profile profile) {
        this.token = token;
        this.profile = profile;
    }
}
