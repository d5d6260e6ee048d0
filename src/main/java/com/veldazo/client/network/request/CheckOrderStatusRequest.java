/*
 * Request body pairing an order with the session ticket, serialized by Gson as order and token,
 * with setters so either value can be swapped after construction.
 */
package com.veldazo.client.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class CheckOrderStatusRequest extends BaseRequest {

    @SerializedName("order")
    private Order order;
    @SerializedName("token")
    private Ticket token;

    public CheckOrderStatusRequest(Order order, Ticket token) {
        super();
        this.order = order;
        this.token = token;
    }

    public Order getOrder() {
        return order;
    }

    public Ticket getToken() {
        return token;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }

    /**
     * Builds a readable form from both fields' own toString results, so the printed text depends
     * on how Order and Ticket render themselves.
     */
    @Override
    public String toString() {
        return "CheckOrderStatusRequest [order=" + order + ", token=" + token + "]";
    }

}
