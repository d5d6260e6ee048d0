/*
 * Adds to the BaseResponse fields a driver-accepted order read by Gson from the JSON field
 * "order". The class is Serializable, so the whole response can be passed along, for example in a
 * Bundle.
 */
package com.veldazo.client.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.network.response.BaseResponse;

public class CheckCurrentOrderResponse extends BaseResponse implements Serializable{

    @SerializedName("order")
    private DriverAcceptedOrder order;

    public DriverAcceptedOrder getOrder() {
        return order;
    }

    public void setOrder(DriverAcceptedOrder order) {
        this.order = order;
    }

    /**
     * Looks only at the order and ignores any inherited error state, so the response counts as
     * valid whenever "order" was filled in.
     */
    public boolean isValid() {
        return order != null;
    }
}
