/*
 * Immutable request body carrying a session ticket and a social network name, serialized by Gson
 * under the keys token and socialNetwork.
 */
package com.veldazo.client.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class BenefitRequest extends BaseRequest {

    @SerializedName("token")
    private final Ticket token;
    @SerializedName("socialNetwork")
    private final String socialNetwork;


    /**
     * Both values are fixed at construction; there are no setters.
     */
    public BenefitRequest(Ticket token, String socialNetwork) {
        this.token = token;
        this.socialNetwork = socialNetwork;
    }

    public Ticket getToken() {
        return token;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }
}
