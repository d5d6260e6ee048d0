/*
 * Carries the order, routing and available-car count returned for a new order. isValid combines
 * the inherited error check with the presence of an order.
 */
package com.veldazo.client.network.response;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.network.response.BaseResponse;

public class CreateOrderResponse extends BaseResponse {

    /**
     * With no SerializedName, Gson maps this field by its own name, "order".
     */
    private Order order;
    @SerializedName("routing")
    private Routing routing;
    /**
     * A boxed Integer, so an absent carsCount stays null rather than becoming 0.
     */
    @SerializedName("carsCount")
    private Integer carsCount;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Final, so subclasses cannot loosen the rule: a false noError, or a missing order, makes the
     * response invalid.
     */
    public final boolean isValid() {
        return super.noError() && order != null;
    }

    public Routing getRouting() {
        return routing;
    }

    public void setRouting(Routing routing) {
        this.routing = routing;
    }

    public Integer getCarsCount() {
        return carsCount;
    }

    public void setCarsCount(Integer carsCount) {
        this.carsCount = carsCount;
    }
}
