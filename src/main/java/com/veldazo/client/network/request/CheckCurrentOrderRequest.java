/*
 * Request body that carries only a session ticket, serialized by Gson under the key token; the
 * ticket can be replaced after construction through setToken.
 */
package com.veldazo.client.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class CheckCurrentOrderRequest extends BaseRequest{

    @SerializedName("token")
    private Ticket token;

    public CheckCurrentOrderRequest(Ticket token) {
        this.token = token;
    }

    public Ticket getToken() {
        return token;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }
}
