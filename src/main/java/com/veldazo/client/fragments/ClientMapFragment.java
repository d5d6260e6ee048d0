/*
 * Runs the passenger home map screen: a map displayer, a from/where address panel, a route-cost
 * button and an order-status button, all working from one OrderAddress that is handed to the
 * displayer. Address edits open AddressNewEditActivity and come back through onActivityResult,
 * which writes into that OrderAddress, moves the map and redraws the panel and markers. Positions
 * reported by the base class are turned into street addresses by a background geocoder worker,
 * whose handler stores the address and recentres the map. Any order status other than UNKNOWN
 * locks the address panel. Once the user drags the map, it stops recentring on the driver until
 * resetFlags is called. onAttach must run before onCreateView, because the listeners it takes from
 * the host activity are passed to the displayer there.
 */
package com.veldazo.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldazo.client.ClientApplication;
import com.veldazo.client.ClientMapViewDisplayer;
import com.veldazo.client.R;
import com.veldazo.client.activities.AddressNewEditActivity;
import com.veldazo.client.data.ClientAccountData;
import com.veldazo.client.network.request.CalculateRequest;
import com.veldazo.client.network.response.CalculateResponse;
import com.veldazo.client.views.OrderStatusButton;
import com.veldazo.client.views.PlaceAddressView;

import java.util.List;

import org.osmdroid.util.GeoPoint;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.OnMyLocationClickListener;
import taxi.gps.client.core.ServiceType;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.OrderAddress;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.network.yandex.YandexGeocoderUtil;
import taxi.gps.client.core.network.yandex.YandexGetAddressWorker;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.MapUtil;
import taxi.gps.client.core.util.NetworkTrafficCollector;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.NetworkTrafficView;
import taxi.gps.client.core.widget.RobotoButton;
import taxi.gps.client.core.widget.TouchableMapView;

public class ClientMapFragment extends AbstractHomeMapFragment implements AbstractMapViewDisplayer.OnUserMoveMapListener {
    public static final String TAG = ClientMapFragment.class.getName();

    private ClientMapViewDisplayer.OnDriverSelectListener mDriverSelectListener;

    private AbstractMapViewDisplayer mMapDisplayer;
    private RobotoButton mCalculateButton;
    private OrderStatusButton mOrderStatusView;

    /**
     * Handed to the map displayer in onCreateView and changed in place rather than replaced, so
     * the displayer, the panel and callers of getOrderAddress all work from this one instance.
     */
    private final OrderAddress mOrderAddress = new OrderAddress();
    private PlaceAddressView mAddressView;
    private OrderStatusButton.OnOrderStatusClickListener mOrderStatusListener;
    private NetworkTrafficView mNetworkTrafficView;
    private OnMyLocationClickListener mMyLocationClickListener;
    private ImageView mMyLocationImageView;
    /**
     * Set to true when the user drags the map. While it is true, displayAgrredOrder leaves the
     * camera alone. Only resetFlags clears it.
     */
    private boolean userMovedMap;

    private ImageView mCargoImageType;
    private ImageView mTaxiImageType;
    private ImageView mVipImageType;
    /**
     * Starts as PASSENGER and is exposed through getTypeOrder.
     */
    private ServiceType mTypeOrder = ServiceType.PASSENGER;

    private AbstractHomeMapFragment.OnAddressDetectingListener mAddressDetectingListener;

    /**
     * Runs on the UI thread with the Calculate reply. A null or invalid reply clears the drawn
     * routes and shows the no-routing error. A valid reply draws the route and shows distance and
     * cost cast to int, so a distance of 12.7 and a cost of 350.9 are shown as 12 and 350.
     */
    private final UICallback<CalculateResponse> mCalculateCallback = new UICallback<CalculateResponse>() {
        @Override
        public void onUiThread(final CalculateResponse result) {
            if (result == null) {
                mMapDisplayer.setRoutings(null, null);
                showAlertDialog(getString(R.string.err_no_routing));
            } else {
                if (result.isValid()) {
                    mMapDisplayer.setRoutings(result.getRouting(), null);
                    String message = String.format(getString(R.string.err_calculate_info),
                            (int) result.getRouting().getTotalDistance(),
                            (int) result.getRouting().getTotalCost());
                    showAlertDialog(message);
                } else {
                    mMapDisplayer.setRoutings(null, null);
                    showAlertDialog(getString(R.string.err_no_routing));
                }
            }
        }
    };

    /**
     * Tells the displayer which field, from or where, the next map pick fills. The cast holds
     * because onCreateView always creates a ClientMapViewDisplayer.
     */
    private final PlaceAddressView.OnAddressTypeSelectedListener mAddressSelectedListener =
            new PlaceAddressView.OnAddressTypeSelectedListener() {
        @Override
        public void onAddressTypeSelected(Address.Type type) {
            ((ClientMapViewDisplayer)mMapDisplayer).setAddressType(type);
        }
    };

    /**
     * Each field opens the address editor with its own request code. processAddressChangedResult
     * later uses that code to decide which end of the order to update.
     */
    private final PlaceAddressView.OnAddressEditListener mAddressEditChangeListener = new PlaceAddressView.OnAddressEditListener() {
        @Override
        public void onAddressFromChange() {
            startEditAddressActivity(AddressNewEditActivity.REQUEST_CODE__EDIT_FROM, mAddressView.getFromAddress());
        }

        @Override
        public void onAddressWhereChange() {
            startEditAddressActivity(AddressNewEditActivity.REQUEST_CODE__EDIT_WHERE, mAddressView.getWhereAddress());
        }

    };


    private final NetworkTrafficCollector.OnNetworkTrafficChangeListener mNetworkTrafficChangeHandler =
            new NetworkTrafficCollector.OnNetworkTrafficChangeListener() {
        @Override
        public void onNetworkTrafficChange(long receivedKbs, long sentKbs) {
            if (getActivity() != null) {
                if (mNetworkTrafficView != null) {
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These two listeners are optional and are kept only when the activity implements them.
        if (getActivity() instanceof OrderStatusButton.OnOrderStatusClickListener) {
            mOrderStatusListener = (OrderStatusButton.OnOrderStatusClickListener) getActivity();
        }
        if (activity instanceof OnMyLocationClickListener) {
            mMyLocationClickListener = (OnMyLocationClickListener) activity;
        }
        // These two casts are unconditional. A host activity that lacks either interface makes
        // onAttach throw ClassCastException.
        mDriverSelectListener = (ClientMapViewDisplayer.OnDriverSelectListener) getActivity();
        mAddressDetectingListener = (AbstractHomeMapFragment.OnAddressDetectingListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from the container are applied to the root.
        View view = inflater.inflate(R.layout.fragment_home_map, null);

        // The displayer is initialised before it receives the shared order address and the
        // listeners captured in onAttach. Those listeners are null if onAttach did not set them.
        mMapDisplayer = new ClientMapViewDisplayer((TouchableMapView) view.findViewById(R.id.home_map_fragment__map));
        mMapDisplayer.initialize();
        mMapDisplayer.setOrderAddress(mOrderAddress);
        mMapDisplayer.setOnUserMoveMapListener(this);
        mMapDisplayer.setPolylineContext(view.getContext());
        ((ClientMapViewDisplayer) mMapDisplayer).setOnUserClickOnMapListner(mAddressDetectingListener);
        ((ClientMapViewDisplayer) mMapDisplayer).setOnDriverSelectListener(mDriverSelectListener);
        ((ClientMapViewDisplayer) mMapDisplayer).setOnYandexAddressResultListener(this);

        mAddressView = (PlaceAddressView) view.findViewById(R.id.home_map_fragment__place_address);
        mAddressView.setOnAddressTypeSelectedListener(mAddressSelectedListener);
        mAddressView.setOnAddressChangeListener(mAddressEditChangeListener);

        mCalculateButton = (RobotoButton) view.findViewById(R.id.home_map_fragment__calculate_order);
        // The calculate button is optional in the layout, so it is wired only when it exists.
        if (mCalculateButton != null) {
            mCalculateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Address from = mAddressView.getFromAddress();
                    Address to = mAddressView.getWhereAddress();
                    // A route is priced only when both ends have a position. Otherwise the
                    // empty-address error is shown and no request is sent.
                    if (from != null && to != null && from.getPosition() != null && to.getPosition() != null) {
                        String uri = HttpRequest.SERVER_URL + "Calculate";
                        BaseRequest calculate = new CalculateRequest(
                                ClientAccountData.getInstance().getTicket().getTicket(),
                                from,
                                to,
                                ClientApplication.getApp().getCity().getName()
                        );
                        // Sent as a POST to the server's Calculate endpoint on a cached background
                        // thread. The reply is delivered to mCalculateCallback on the UI thread.
                        HttpRequest.RequestParam<CalculateResponse> param = new HttpRequest.RequestParam<>(uri, HttpRequest.RequestType.POST, calculate, CalculateResponse.class, getLocale(), AbstractApplication.getVersionCode());
                        HttpRequest<CalculateResponse> httpRequest = new HttpRequest<>(AbstractApplication.buildUiMessage(mCalculateCallback), param);
                        AsyncExecutor.startTaskInCached(httpRequest);
                    } else {
                        showAlertDialog(getString(R.string.err_address_empty));
                    }
                }
            });
        }
        mOrderStatusView = (OrderStatusButton) view.findViewById(R.id.home_map_fragment__order_status);
        mOrderStatusView.setOnOrderStatusClickListener(mOrderStatusListener);
        // Starts as UNKNOWN, which setOrderStatus treats as no active order, leaving the address
        // panel usable.
        mOrderStatusView.setOrderStatus(OrderStatus.UNKNOWN);
        notifyFragmentInstantiated(TAG);
        displayLastCachedLocation();

        mNetworkTrafficView = (NetworkTrafficView) view.findViewById(R.id.home_map_fragment_network_view);
        mNetworkTrafficView.setVisibility(View.GONE);
        mMyLocationImageView = (ImageView) view.findViewById(R.id.home_map_fragment__my_location_icon);
        // Tapping the my-location icon hides it. onUserMoveMap shows it again once the user drags
        // the map.
        mMyLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyLocationImageView.setVisibility(View.GONE);
                if (mMyLocationClickListener != null) {
                    mMyLocationClickListener.onMyLocationClick();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserMoveMap() {
        if (mMyLocationImageView != null) {
            mMyLocationImageView.setVisibility(View.VISIBLE);
        }
        userMovedMap = true;
    }

    @Override
    public void setOrderStatus(OrderStatus status) {
        // Each view is null-checked because the status can arrive before onCreateView has run. Any
        // status except UNKNOWN locks the address panel, and UNKNOWN unlocks it.
        if (mMapDisplayer != null) mMapDisplayer.setOrderStatus(status);
        if (mOrderStatusView != null) {
            mOrderStatusView.setOrderStatus(status);
        }
        if (mAddressView != null) {
            if (OrderStatus.UNKNOWN == status) {
                mAddressView.setInteractionsEnabled(true);
            } else {
                mAddressView.setInteractionsEnabled(false);
            }
        }
    }

    public ServiceType getTypeOrder() {
        return mTypeOrder;
    }

    @Override
    public void handleOrderCreated() {
        // Relies on a start address being set when the order is created. A null start makes
        // getPosition throw here.
        centerByPosition(mOrderAddress.getFrom().getPosition());
    }

    public DriverAcceptedOrder getOrder() {
        // Returns null until onCreateView has created the status view.
        return mOrderStatusView == null ? null : mOrderStatusView.getOrder();
    }

    public void setOrder(DriverAcceptedOrder order) {
        if (mOrderStatusView != null) {
            mOrderStatusView.setOrder(order);
        }
    }

    public void setPlaceAddressViewEnabled(boolean enabled) {
        if (mAddressView != null) {
            mAddressView.setEnabled(enabled);
        }
    }

    @Override
    public final void onAddressFound(YandexGeocoderResponse.GeoObject geoObject) {
        // Stops the detecting indicator before anything else. Then, when a point came back, it
        // moves the user marker, stores the result's address line with the parsed position as the
        // user address, and centres on it.
        if (mAddressDetectingListener != null) {
            mAddressDetectingListener.onAddressDetectingStop();
        }
        if (geoObject != null && geoObject.getPoint() != null) {
            handleFoundPosition(YandexGeocoderUtil.extractPosition(geoObject.getPoint().getPos()));
            setUserAddressPosition(new Address(YandexGeocoderUtil.extractPosition(geoObject.getPoint().getPos()),
                    geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine()));
            centerUserOnMap();
        }
    }

    private void handleFoundPosition(Position position) {
        // The user marker moves only while the from field is active and a position exists. The
        // panel and markers are redrawn in every case.
        if (mAddressView.getAddressType() == Address.Type.FROM && position != null) {
            getMapDisplayer().setUserPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
            centerUserOnMap();
        }
        refreshAddressViews();
    }

    @Override
    public final void onAddressNotFound() {
        showAlertDialog(getString(R.string.err_address_not_found));
        if (mAddressDetectingListener != null) {
            mAddressDetectingListener.onAddressDetectingStop();
        }
        if (getUserPosition() != null) {
            processReceivedUserPosition(getUserPosition().getPosition());
        }
        refreshAddressViews();
    }

    @Override
    protected boolean isDriver() {
        return false;
    }

    @Override
    protected AbstractMapViewDisplayer getMapDisplayer() {
        return mMapDisplayer;
    }

    /**
     * With no user position, both ends are cleared and a my-location request is triggered.
     * Otherwise the start is reset to the user position, the marker moves there, and the
     * destination is cleared. In both cases the panel switches back to the from field and redraws.
     */
    public final void cleanOrderAddress() {
        if (getUserPosition() == null) {
            mOrderAddress.setFrom(null);
            mOrderAddress.setWhere(null);
            if (mMyLocationClickListener != null) {
                mMyLocationClickListener.onMyLocationClick();
            }
        } else {
            Position position = getUserPosition().getPosition();
            if (position != null) {
                getMapDisplayer().setUserPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
            }
            mOrderAddress.setFrom(getUserPosition());
            mOrderAddress.setWhere(null);
        }
        mAddressView.setAddressType(Address.Type.FROM);
        refreshAddressViews();
    }

    @Override
    public boolean isOrderAddressValid() {
        return mOrderAddress.isValid();
    }

    /**
     * Returns the live shared instance, so changes made by callers affect what the displayer and
     * panel show after the next refresh.
     */
    public final OrderAddress getOrderAddress() {
        return mOrderAddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two address-editor request codes are handled. Any result code other than
        // RESULT_OK counts as a failed edit.
        if (AddressNewEditActivity.isCorrectType(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                processAddressChangedResult(data, true);
            } else {
                processAddressChangedResult(data, false);
            }
        }
    }

    @Override
    protected void handleReceivedProfiles(List<Profile> profiles) {}

    @Override
    protected void handleReceivedUserAddress(Address address) {
        // The start comes from the base class's user position. The passed address supplies only
        // the position for the marker, so it must not be null.
        mOrderAddress.setFrom(getUserPosition());
        handleFoundPosition(address.getPosition());
    }

    private void updateAddressView() {
        // An empty end is shown as a new blank Address rather than null.
        if (mOrderAddress.getFrom() == null) {
            mAddressView.setFromAddress(new Address());
        } else {
            mAddressView.setFromAddress(mOrderAddress.getFrom());
        }
        if (mOrderAddress.getWhere() == null) {
            mAddressView.setWhereAddress(new Address());
        } else {
            mAddressView.setWhereAddress(mOrderAddress.getWhere());
        }
    }

    /**
     * Does nothing while the fragment is detached. The request is started on the activity with the
     * request code equal to type, so the result reaches onActivityResult here only if the activity
     * passes it on. A type that matches neither edit code throws.
     */
    private final void startEditAddressActivity(int type, Address address) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), AddressNewEditActivity.class);
            intent.putExtra(AddressNewEditActivity.EXTRA_ADDRESS, address);
            if (AddressNewEditActivity.isCorrectType(type)) {
                intent.putExtra(AddressNewEditActivity.EXTRA_CITY, AbstractApplication.getApp().getCity());
                intent.putExtra(AddressNewEditActivity.TYPE, type);
                getActivity().startActivityForResult(intent, type);
            } else {
                throw new IllegalStateException("Invalid type! Cannot start Activity!");
            }
        }
    }

    /**
     * Call after any change to mOrderAddress so that the panel and the map markers match it.
     */
    private final void refreshAddressViews() {
        updateAddressView();
        getMapDisplayer().displayMarkers();
    }

    @Override
    protected void processReceivedUserPosition(Position position) {
        // The geocoder point takes longitude first. The handler keeps the original position, so
        // the stored address has exactly the coordinates that were sent, with only the text taken
        // from the reply.
        YandexGeocoderRequest.GeoPoint yandexPoint = new YandexGeocoderRequest.GeoPoint(position.getLongitude(), position.getLatitude());
        YandexGetAddressWorker worker = new YandexGetAddressWorker(new YandexGeocoderRequest(yandexPoint), new GetYandexHandler(position), YandexGetAddressWorker.Precision.MEDIUM);
        worker.start();
    }

    /**
     * A null intent is ignored. A missing type reads as 0, matches neither code and throws. On
     * success a missing "from" result keeps the previous start, while failure resets it to the
     * user position. A failed "where" clears it and recentres on the start. Without a start or a
     * user position the map stays where it is.
     */
    private void processAddressChangedResult(Intent data, boolean isSuccess) {
        if (data != null) {
            AbstractMapViewDisplayer displayer = getMapDisplayer();
            int type = data.getIntExtra(AddressNewEditActivity.TYPE, 0);
            data.getBooleanExtra(AddressNewEditActivity.NO_IMPORTANT_CHANGES, false);

            Position position = null;
            if (AddressNewEditActivity.REQUEST_CODE__EDIT_FROM == type) {
                if (isSuccess) {
                    Address addressInfo = (Address) data.getSerializableExtra(AddressNewEditActivity.EXTRA_RESULT_ADDRESS);
                    if (addressInfo != null) {
                        mOrderAddress.setFrom(addressInfo);
                    }
                    position = mOrderAddress.getFrom() != null ? mOrderAddress.getFrom().getPosition() : null;
                } else {
                    mOrderAddress.setFrom(getUserPosition());
                    position = getUserPosition() != null ? getUserPosition().getPosition() : null;
                }
                // Only the from branch moves the user marker. Both branches then centre the map on
                // the chosen position.
                displayer.setUserPosition(position);
            } else if (AddressNewEditActivity.REQUEST_CODE__EDIT_WHERE == type) {
                if (isSuccess) {
                    Address addressInfo = (Address) data.getSerializableExtra(AddressNewEditActivity.EXTRA_RESULT_ADDRESS);
                    // Unlike the from branch, a null result here clears the destination.
                    mOrderAddress.setWhere(addressInfo);
                    position = mOrderAddress.getWhere() != null ? mOrderAddress.getWhere().getPosition() : null;
                } else {
                    mOrderAddress.setWhere(null);
                    position = mOrderAddress.getFrom() != null ? mOrderAddress.getFrom().getPosition() : null;
                }
            } else {
                throw new IllegalStateException("Invalid type!");
            }
            displayer.centerTo(position);

            refreshAddressViews();
            displayer.displayMarkers();

        }
    }

    @Override
    public void displayAgrredOrder(Position driver) {
        // Centres on the driver and sets a zoom computed from the screen width, the value 400 and
        // the display density. This is skipped while detached or after a user drag.
        if (getActivity() != null && !userMovedMap) {
            getMapDisplayer().centerTo(driver);
            getMapDisplayer().setZoom(MapUtil.calculateZoomLevel(DeviceUtil.getWidth(getActivity()), 400, getResources().getDisplayMetrics().density));
        }
    }

    @Override
    public void resetFlags() {
        userMovedMap = false;
    }

    public final void setFromAddress(Address from) {
        mOrderAddress.setFrom(from);
        // A null start is passed to the panel as well.
        mAddressView.setFromAddress(from);
    }

    public final void setWhereAddress(Address where) {
        mOrderAddress.setWhere(where);
        // A null destination is stored in the order address, but the panel's where field keeps
        // what it showed before.
        if (where != null) {
            mAddressView.setWhereAddress(where);
        }
    }

    /**
     * Holds the position that was sent to the geocoder. A found result stores that position with
     * the reply's country-level address line. No result shows an error and stores the position
     * with a blank address line. The map is centred on the user in both cases.
     */
    private class GetYandexHandler implements YandexGetAddressWorker.OnYandexGeAddressListener {

        private final Position originalPosition;

        public GetYandexHandler(Position pos) {
            originalPosition = pos;
        }

        @Override
        public void onYandexAddressResultFound(YandexGeocoderResponse.GeoObject geoObject) {
            setUserAddressPosition(new Address(originalPosition,
                    geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine()));
            centerUserOnMap();
        }

        @Override
        public void onYandexAddressResultNotFound() {
            showAlertDialog(getString(R.string.err_address_not_found));
            setUserAddressPosition(new Address(originalPosition, ""));
            centerUserOnMap();
        }

    }
}
