/*
 * Order-tracking map for the passenger: it centres on the pickup marker and picks one zoom that
 * fits both the driver-to-pickup span and the pickup-to-destination span.
 */
package com.veldazo.client.fragments;

import taxi.gps.client.core.fragments.AbstractOrderMapFragment;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.MapUtil;

public class ClientOrderMapFragment extends AbstractOrderMapFragment {

    @Override
    protected MarkerInfo getMarkerToCenter() {
        return getFromMarkerInfo();
    }

    @Override
    protected void zoomTo() {
        float density = getResources().getDisplayMetrics().density;

        // Each zoom is worked out from two marker positions, the screen width and the display
        // density.
        int zoomDF = MapUtil.calculateZoomLevel(convertToPosition(getDriverMarkerInfo()),
                convertToPosition(getFromMarkerInfo()), DeviceUtil.getWidth(getActivity()), density);
        int zoomFT = MapUtil.calculateZoomLevel(convertToPosition(getFromMarkerInfo()),
                convertToPosition(getToMarkerInfo()), DeviceUtil.getWidth(getActivity()), density);
        // A zoom of -1 (a missing end) is ignored. Otherwise the smaller, wider zoom is used so both
        // spans fit.
        if (zoomFT == -1) {
            // When both spans lack an end, this passes -1 straight to the controller.
            getMapView().getController().setZoom(zoomDF);
        } else {
            int zoom = zoomDF == -1 ? zoomFT : Math.min(zoomDF, zoomFT);
            getMapView().getController().setZoom(zoom);
        }
    }

}
