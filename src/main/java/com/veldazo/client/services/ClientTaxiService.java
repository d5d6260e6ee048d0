/*
 * Sets up the shared location service for the non-driver side: a 12-second location timeout, any
 * location provider rather than GPS alone, and the order statuses during which order checking goes
 * on. When the timeout fires, it stops location updates and warns the listener.
 */
package com.veldazo.client.services;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractService;
import taxi.gps.client.core.enums.OrderStatus;

public class ClientTaxiService extends AbstractService {

    /**
     * A fixed-size list built once and shared by every instance; order checking continues only
     * while the order has one of these statuses.
     */
    private static final List<OrderStatus> sValidStatusesToContinueCheckOrder = Arrays.asList(
            OrderStatus.SUBMITTED,
            OrderStatus.AGREE,
            OrderStatus.IN_PROGRESS,
            OrderStatus.RESERVED,
            OrderStatus.ARRIVED
    );

    @Override
    protected int defineLocationTimeoutInSecs() {
        return 12;
    }

    @Override
    protected boolean useOnlyGps() {
        return false;
    }

    @Override
    protected boolean isDriver() {
        return false;
    }

    @Override
    protected List<OrderStatus> getListOdersForCurentStatus() {
        return sValidStatusesToContinueCheckOrder;
    }

    @Override
    protected void onLocationTimeoutReceive() {
        // All three conditions must hold; an earlier coordinate, a missing listener or an unbound
        // activity turns the timeout into a no-op.
        if (!wasFirstCoordinateReceived && mListener != null && isActivityBounded) {
            removeLocationUpdates();
            mListener.onLocationTimeoutExpired(notifyUser);
        }
    }
}
