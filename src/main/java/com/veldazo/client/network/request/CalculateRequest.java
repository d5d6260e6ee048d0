package com.veldazo.client.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.network.request.BaseRequest;

/**
 * Asks for the route and cost between two addresses. Unlike the other requests it sends the
 * ticket's inner string, under "ticket".
 */
public class CalculateRequest extends BaseRequest {

    @SerializedName("ticket")
    private final String ticket;
    @SerializedName("from")
    private final Address from;
    @SerializedName("to")
    private final Address to;
    @SerializedName("city")
    private final String city;

    public CalculateRequest(String ticket, Address from, Address to, String cityName) {
        this.ticket = ticket;
        this.from = from;
        this.to = to;
        this.city = cityName;
    }
}
