/*
 * Request body describing a new order: the session ticket, the pickup and destination addresses, a
 * chosen driver profile and a service type. Each is serialized by Gson under the key named in its
 * annotation, so the driver goes out as taxist. All five values are set together in the
 * constructor, and each can be replaced afterwards through its setter.
 */
package com.veldazo.client.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class CreateOrderRequest extends BaseRequest {

    @SerializedName("token")
    private Ticket token;
    @SerializedName("from")
    private Address from;
    @SerializedName("to")
    private Address to;
    @SerializedName("taxist")
    private Profile taxist;
    /**
     * Boxed Integer rather than int, so a service type can be left null instead of defaulting to
     * 0.
     */
    @SerializedName("serviceType")
    private Integer serviceType;

    public CreateOrderRequest(Ticket token, Address from, Address to, Profile taxist, Integer serviceType) {
        super();
        this.token = token;
        this.from = from;
        this.to = to;
        this.taxist = taxist;
        this.serviceType = serviceType;
    }

    public Ticket getToken() {
        return token;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }

    public Address getFrom() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public Address getTo() {
        return to;
    }

    public void setTo(Address to) {
        this.to = to;
    }

    public Profile getTaxist() {
        return taxist;
    }

    public void setTaxist(Profile taxist) {
        this.taxist = taxist;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }
}
