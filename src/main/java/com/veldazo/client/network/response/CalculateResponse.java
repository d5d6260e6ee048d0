/*
 * Gson fills the routing of a route-and-cost reply; call isValid before getRouting, since an
 * error-free reply can still come without a routing.
 */
package com.veldazo.client.network.response;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.network.response.BaseResponse;

public class CalculateResponse extends BaseResponse {

    @SerializedName("routing")
    private Routing routing;

    /**
     * Needs both no error and a routing.
     */
    public boolean isValid() {
        return noError() && routing != null;
    }

    public Routing getRouting() {
        return routing;
    }
}
