/*
 * Drives the client's map: it picks the marker drawables, draws the assigned driver while an order
 * is in a showing status, and forwards taps on driver markers to a listener. A tap on empty map is
 * handled only while the order status is UNKNOWN. It starts a Yandex reverse-geocoding worker
 * whose handler stores the clicked position, with any found address line, into the inherited order
 * address. The FROM or WHERE slot is chosen by the address type in force at click time, and the
 * handler then reports to the result listener.
 */
package com.veldazo.client;

import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.MarkerType;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.exception.NoInternetConnection;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.network.yandex.OnYandexAddressResultListener;
import taxi.gps.client.core.network.yandex.YandexGeocoderRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.network.yandex.YandexGetAddressWorker;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.widget.TouchableMapView;

public class ClientMapViewDisplayer extends AbstractMapViewDisplayer {

    /**
     * Statuses in which displayMarkersWhenOrderIsActivie adds the driver's marker for the current
     * order.
     */
    private static final List<OrderStatus> STATUSES_TO_SHOW_ORDER = Arrays.asList(OrderStatus.AGREE, OrderStatus.ARRIVED, OrderStatus.COMPLETED, OrderStatus.IN_PROGRESS);
    /**
     * Handed to the base class through getStatusesToShowCars.
     */
    private static final List<OrderStatus> STATUSES_TO_SHOW_CARS = Arrays.asList(OrderStatus.UNKNOWN, OrderStatus.CANCELED, OrderStatus.REJECTED);

    /**
     * Starts as FROM; each click copies the current value into its handler, so a later
     * setAddressType does not redirect a lookup already running.
     */
    private Address.Type mType = Address.Type.FROM;

    private AbstractHomeMapFragment.OnAddressDetectingListener mAddressDetectingListener;
    private OnYandexAddressResultListener mGetAddressListener;

    public interface OnDriverSelectListener {
        public void onDriverSelected(Profile driver);
    }

    private OnDriverSelectListener mListener;


    public ClientMapViewDisplayer(final TouchableMapView mapview) {
        super(mapview);
    }

    public void setOnDriverSelectListener(final OnDriverSelectListener l) {
        this.mListener = l;
    }

    public void setOnYandexAddressResultListener(final OnYandexAddressResultListener l) {
        this.mGetAddressListener = l;
    }

    public void setOnUserClickOnMapListner(final AbstractHomeMapFragment.OnAddressDetectingListener l) {
        this.mAddressDetectingListener = l;
    }

    public final void setAddressType(Address.Type type) {
        mType = type;
    }

    @Override
    public void initialize() {
        super.initDefaults();
    }

    @Override
    public void setOrderStatus(OrderStatus status) {
        // The order is dropped before the base class sees a status listed in the inherited
        // sDoNotKeepOrder, so the base handles that status with no order held.
        if (sDoNotKeepOrder.contains(status)) {
            setOrder(null);
        }
        super.setOrderStatus(status);
    }

    @Override
    protected Drawable defineBusyMarker() {
        return getDrawable(R.drawable.marker_busy);
    }

    @Override
    protected Drawable defineFreeMarker() {
        return getDrawable(R.drawable.marker_free);
    }

    @Override
    protected Drawable defineMeMarker() {
        return getDrawable(R.drawable.marker_client);
    }

    @Override
    protected void onUserTapOnItem(final int index, final OverlayItem item) {
        // Taps are ignored when there are no overlays or no listener; only items whose snippet tag
        // maps to DRIVER are forwarded. The cast relies on driver items being built as
        // ProfileOverlayItem, as in displayMarkersWhenOrderIsActivie.
        if (!CollectionUtil.isEmpty(getOverlays())) {
            if (mListener != null) {
                final MarkerType type = MarkerType.findByTag(item.getSnippet());
                if (type == MarkerType.DRIVER) {
                    ProfileOverlayItem overlayItem = (ProfileOverlayItem) item;
                    mListener.onDriverSelected(overlayItem.getProfile());
                }
            }
        }
    }

    @Override
    protected void displayMarkersWhenOrderIsActivie() {
        if (getOrder() != null && STATUSES_TO_SHOW_ORDER.contains(getOrderStatus())) {
            Profile driver = getOrder().getTaxist();
            Position position = driver.getPosition();
            // GeoPoint takes latitude first; the snippet carries the DRIVER tag that
            // onUserTapOnItem later matches.
            ProfileOverlayItem itemDriver = new ProfileOverlayItem(driver, driver.getFormattedName(), MarkerType.DRIVER.getTag(), new GeoPoint(position.getLatitude(), position.getLongitude()));
            itemDriver.setMarker(getDrawable(R.drawable.marker_driver));
            addMarker(itemDriver);
        }
    }

    @Override
    public List<OrderStatus> getStatusesToShowCars() {
        return STATUSES_TO_SHOW_CARS;
    }

    @Override
    protected void onUserClickOnMap(final GeoPoint geoPoint) throws NoInternetConnection {
        // Clicks do nothing unless the order status is UNKNOWN.
        if (canUserInteractWithMap()) {
            // Requires at least two overlays on the map view; with zero or one the click fails
            // with IllegalStateException.
            if (getMapView().getOverlays().size() <= 1) {
                throw new IllegalStateException("You should provide 2 overlays!");
            }
            if (geoPoint != null) {
                if (mAddressDetectingListener != null) {
                    // The start callback fires before the worker is created, so the listener hears
                    // of a lookup even if building the request fails.
                    mAddressDetectingListener.onAddressDetectingStart();
                }
                // The Yandex request point takes longitude first, the reverse of osmdroid's
                // GeoPoint.
                final YandexGeocoderRequest yandexRequest = new YandexGeocoderRequest(new YandexGeocoderRequest.GeoPoint(geoPoint.getLongitude(), geoPoint.getLatitude()));
                // The stored address keeps the exact clicked coordinates rather than any position
                // returned by the geocoder.
                final GetYandexHandler yandexGetAddressHandler = new GetYandexHandler(mType, new Position(geoPoint.getLatitude(), geoPoint.getLongitude()), mGetAddressListener);
                final YandexGetAddressWorker w = new YandexGetAddressWorker(yandexRequest, yandexGetAddressHandler, YandexGetAddressWorker.Precision.HIGH);
                w.start();
            }
        }
    }

    private boolean canUserInteractWithMap() {
        return OrderStatus.UNKNOWN == getOrderStatus();
    }

    /**
     * Non-static so its callbacks can write to the outer displayer's inherited mOrderAddress.
     */
    private class GetYandexHandler implements YandexGetAddressWorker.OnYandexGeAddressListener {

        private final Position originalPosition;
        private final OnYandexAddressResultListener mListener;
        private final Address.Type mType;

        public GetYandexHandler(final Address.Type type, final Position originalPosition, final OnYandexAddressResultListener l) {
            this.mType = type;
            this.originalPosition = originalPosition;
            this.mListener = l;
        }

        @Override
        public void onYandexAddressResultFound(final YandexGeocoderResponse.GeoObject geoObject) {
            // The address line comes from the country level of the geocoder's address details. A
            // type other than FROM or WHERE sets no slot, but the listener is still told.
            if (Address.Type.FROM == mType) {
                mOrderAddress.setFrom(new Address(originalPosition, geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine()));
            } else if (Address.Type.WHERE == mType) {
                mOrderAddress.setWhere(new Address(originalPosition, geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine()));
            }
            mListener.onAddressFound(geoObject);
        }

        @Override
        public void onYandexAddressResultNotFound() {
            if (Address.Type.FROM == mType) {
                // On no result, the slot still receives the clicked coordinates, paired with an
                // empty address line.
                mOrderAddress.setFrom(new Address(originalPosition, ""));
            } else if (Address.Type.WHERE == mType) {
                mOrderAddress.setWhere(new Address(originalPosition, ""));
            }
            mListener.onAddressNotFound();
        }
    }
}
