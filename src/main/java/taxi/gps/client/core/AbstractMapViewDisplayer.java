/*
 * Keeps the map's state (user point, drivers, order, order status and route lines) and redraws
 * from it: most setters only store, while displayMarkers and setOrderStatus rebuild every marker
 * and setRoutings swaps the route lines. initDefaults must run before displayMarkers or
 * setRoutings, because it builds the tap overlay and the marker overlay that they use. Taps on the
 * bare map go to onUserClickOnMap, taps on a marker go to onUserTapOnItem, and map drags go to the
 * registered move listener.
 */
package taxi.gps.client.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.OrderAddress;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.enums.DriverStatus;
import taxi.gps.client.core.enums.MarkerType;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.exception.NoInternetConnection;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.widget.TouchableMapView;

/**
 * Draws the home map: the user's marker, the drivers (free or busy) while the order status lets
 * cars show, the order's own markers from the subclass, and the route. Its first overlay takes the
 * map taps and its second the markers and their taps.
 */
public abstract class AbstractMapViewDisplayer {

    /**
     * Hears every map move that the TouchableMapView reports, forwarded by the listener that
     * initDefaults installs.
     */
    public interface OnUserMoveMapListener {
        void onUserMoveMap();
    }

    /**
     * A marker that knows its driver.
     */
    public static class ProfileOverlayItem extends OverlayItem {
        /**
         * Kept so that onUserTapOnItem can cast a tapped driver marker and reach that driver's
         * profile; the user marker is a plain OverlayItem.
         */
        private final Profile mProfile;

        public ProfileOverlayItem(Profile profile, String title, String snippet, GeoPoint point) {
            super(title, snippet, point);
            mProfile = profile;
        }

        public Profile getProfile() {
            return mProfile;
        }
    }

    /**
     * Statuses under which the displayer forgets the order.
     */
    protected static final List<OrderStatus> sDoNotKeepOrder = Arrays.asList(OrderStatus.UNKNOWN, OrderStatus.CANCELED,
            OrderStatus.REJECTED);

    private static final int DEFAULT_ZOOM = 15;
    private static final int ROUTE_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    /**
     * Width in density-independent pixels; setRoutings multiplies it by the screen density, so at
     * a density of 2.0 the line is 8 pixels wide.
     */
    private static final float ROUTE_WIDTH_DP = 4;

    protected OrderAddress mOrderAddress;

    private final TouchableMapView mMapView;
    /**
     * The lines currently on the map, so that the next setRoutings removes exactly these and no
     * other overlay.
     */
    private final List<Polyline> mRoutes = new ArrayList<Polyline>();
    /**
     * Null until initDefaults runs.
     */
    private ItemizedIconOverlay<OverlayItem> mMarkersOverlay;
    private Drawable mFreeMarker;
    private Drawable mBusyMarker;
    private Drawable mMeMarker;
    /**
     * Must be set before setRoutings receives a routing with points, because the line width is
     * computed from this context's resources.
     */
    private Context mPolylineContext;
    private OnUserMoveMapListener mMoveListener;
    private GeoPoint mUserPoint;
    private List<Profile> mProfiles;
    private Order mOrder;
    /**
     * Starts as UNKNOWN, so cars show at first only if the subclass lists UNKNOWN among
     * getStatusesToShowCars.
     */
    private OrderStatus mOrderStatus = OrderStatus.UNKNOWN;

    public AbstractMapViewDisplayer(TouchableMapView mapView) {
        mMapView = mapView;
    }

    public abstract void initialize();

    protected abstract Drawable defineBusyMarker();

    protected abstract Drawable defineFreeMarker();

    protected abstract Drawable defineMeMarker();

    protected abstract void onUserTapOnItem(int index, OverlayItem item);

    /**
     * Adds the markers of the active order, if any.
     */
    protected abstract void displayMarkersWhenOrderIsActivie();

    /**
     * The order statuses under which the drivers around are shown.
     */
    public abstract List<OrderStatus> getStatusesToShowCars();

    protected abstract void onUserClickOnMap(GeoPoint geoPoint) throws NoInternetConnection;

    protected void initDefaults() {
        // The marker drawables are fetched first because the marker overlay built below takes the
        // me marker as its default drawable.
        mFreeMarker = defineFreeMarker();
        mBusyMarker = defineBusyMarker();
        mMeMarker = defineMeMarker();
        mMapView.setMultiTouchControls(true);
        mMapView.getController().setZoom(DEFAULT_ZOOM);
        // Added first, at index 0 when the list starts empty; the marker overlay goes after it,
        // and setRoutings later inserts the route lines between the two.
        mMapView.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                // A tap without a connection is only logged; returning true consumes the tap
                // either way.
                try {
                    onUserClickOnMap(p);
                } catch (NoInternetConnection e) {
                    L.verbose("Map tap without internet: %s", e);
                }
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // Returning false leaves long presses to other handlers.
                return false;
            }
        }));
        // An item without its own marker would fall back to the me marker; displayMarkers gives
        // each item a marker explicitly.
        mMarkersOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(), mMeMarker,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        onUserTapOnItem(index, item);
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        return false;
                    }
                }, mMapView.getContext());
        mMapView.getOverlays().add(mMarkersOverlay);
        mMapView.setOnMapMoveListener(new TouchableMapView.OnMapMoveListener() {
            @Override
            public void onMapMove() {
                // Map moves are dropped while no listener is registered.
                if (mMoveListener != null) {
                    mMoveListener.onUserMoveMap();
                }
            }
        });
    }

    public void setOrderAddress(OrderAddress orderAddress) {
        mOrderAddress = orderAddress;
    }

    public void setOnUserMoveMapListener(OnUserMoveMapListener listener) {
        mMoveListener = listener;
    }

    /**
     * The context whose density sizes the route line.
     */
    public void setPolylineContext(Context context) {
        mPolylineContext = context;
    }

    /**
     * Draws the route and an alternative one under the markers; null clears a line.
     */
    public void setRoutings(Routing route, Routing alternative) {
        // The old lines go first, so passing two nulls simply clears the route.
        mMapView.getOverlays().removeAll(mRoutes);
        mRoutes.clear();
        for (Routing routing : new Routing[]{route, alternative}) {
            if (routing != null && routing.getPoints() != null) {
                final List<GeoPoint> points = new ArrayList<GeoPoint>();
                for (Position p : routing.getPoints()) {
                    points.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
                }
                final Polyline line = new Polyline();
                line.setPoints(points);
                line.setColor(ROUTE_COLOR);
                line.setWidth(ROUTE_WIDTH_DP * mPolylineContext.getResources().getDisplayMetrics().density);
                mRoutes.add(line);
                // Inserting at index 1 keeps each line above the tap overlay and below the
                // markers, so initDefaults must have run or the insert fails; the alternative,
                // inserted second, lands before the route in the list.
                mMapView.getOverlays().add(1, line);
            }
        }
        // Redraws the map so the new lines show without waiting for another event.
        mMapView.invalidate();
    }

    public void setUserPosition(GeoPoint point) {
        mUserPoint = point;
    }

    public void setUserPosition(Position position) {
        // A null position clears the user point, so the next displayMarkers draws no user marker.
        setUserPosition(position == null ? null : new GeoPoint(position.getLatitude(), position.getLongitude()));
    }

    /**
     * Only stored; the drivers appear at the next displayMarkers.
     */
    public void setProfiles(List<Profile> profiles) {
        mProfiles = profiles;
    }

    /**
     * Redraws every marker from what the displayer holds.
     */
    public void displayMarkers() {
        // Starts from an empty overlay, so a driver who left the list or lost their position
        // disappears.
        mMarkersOverlay.removeAllItems();
        if (mUserPoint != null) {
            // The snippet carries the marker type tag, the field that sets this marker apart from
            // driver markers.
            final OverlayItem me = new OverlayItem(null, MarkerType.USER.getTag(), mUserPoint);
            me.setMarker(mMeMarker);
            addMarker(me);
        }
        // Drivers show only while the current status is in getStatusesToShowCars; with a list
        // holding only UNKNOWN, any other status hides every car.
        if (mProfiles != null && getStatusesToShowCars().contains(mOrderStatus)) {
            for (Profile driver : mProfiles) {
                // A driver with no position is skipped rather than placed.
                if (driver.getPosition() != null) {
                    final ProfileOverlayItem item = new ProfileOverlayItem(driver, driver.getFormattedName(),
                            MarkerType.DRIVER.getTag(),
                            new GeoPoint(driver.getPosition().getLatitude(), driver.getPosition().getLongitude()));
                    // Only a status that maps to FREE gets the free marker; every other result
                    // gets the busy one.
                    item.setMarker(DriverStatus.findByStatus(driver.getStatus()) == DriverStatus.FREE ? mFreeMarker : mBusyMarker);
                    addMarker(item);
                }
            }
        }
        // The subclass adds the order's markers after the user and the drivers.
        displayMarkersWhenOrderIsActivie();
        mMapView.invalidate();
    }

    protected void addMarker(OverlayItem item) {
        mMarkersOverlay.addItem(item);
    }

    protected List<Overlay> getOverlays() {
        return mMapView.getOverlays();
    }

    protected TouchableMapView getMapView() {
        return mMapView;
    }

    protected Drawable getDrawable(int resId) {
        return mMapView.getContext().getResources().getDrawable(resId);
    }

    public void setOrder(Order order) {
        mOrder = order;
    }

    public Order getOrder() {
        return mOrder;
    }

    /**
     * Unlike the other setters, this one redraws at once, because the status decides whether cars
     * show.
     */
    public void setOrderStatus(OrderStatus status) {
        mOrderStatus = status;
        displayMarkers();
    }

    public OrderStatus getOrderStatus() {
        return mOrderStatus;
    }

    public void centerTo(Position position) {
        // A null position leaves the map where it is.
        if (position != null) {
            mMapView.getController().setCenter(new GeoPoint(position.getLatitude(), position.getLongitude()));
        }
    }

    public void setZoom(int zoom) {
        mMapView.getController().setZoom(zoom);
    }
}
