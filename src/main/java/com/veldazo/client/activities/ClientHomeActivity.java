/*
 * Drives the client's ride-booking home screen. It hosts the map fragment, turns user actions
 * (create an order, pick a driver, preview, agree or cancel) into server requests, and turns order
 * statuses from the server into screen changes. The current order status lives in the application
 * object, and each request callback moves it along, mostly through processReceivedOrderStatus,
 * which dispatches a status to handlers such as onOrderReserved or onOrderFinished. Status checks
 * come from the taxi service's periodic check and from a poller triggered by local push broadcasts
 * or onOrderShouldBeChecked. Child screens report back through onActivityResult by request code,
 * and City and Ticket are saved as JSON so a recreated activity can restore them.
 */
package com.veldazo.client.activities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.veldazo.client.ClientApplication;
import com.veldazo.client.ClientMapViewDisplayer;
import com.veldazo.client.R;
import com.veldazo.client.data.ClientAccountData;
import com.veldazo.client.fragments.ClientMapFragment;
import com.veldazo.client.network.request.CheckCurrentOrderRequest;
import com.veldazo.client.network.request.CreateOrderRequest;
import com.veldazo.client.network.response.CheckCurrentOrderResponse;
import com.veldazo.client.network.response.CreateOrderResponse;
import com.veldazo.client.services.ClientTaxiService;
import com.veldazo.client.views.OrderStatusButton;

import java.lang.ref.WeakReference;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.OnMyLocationClickListener;
import taxi.gps.client.core.activity.AbstractHomeActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.OrderAddress;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.enums.Reason;
import taxi.gps.client.core.fragments.AbstractCounterFragment;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.fragments.AbstractOrdersFragment;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;
import taxi.gps.client.core.network.ApiRequestFacade;
import taxi.gps.client.core.network.GetGCMTokenRequest;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.FeedbackRequest;
import taxi.gps.client.core.network.request.RegisterGcmTokenRequest;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.network.yandex.YandexGeocoderRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.network.yandex.YandexGetAddressWorker;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.HttpRequestPoller;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.NotificationUtil;
import taxi.gps.client.core.util.StringUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.util.fragments.FragmentInstantiateAnalyzer;
import taxi.gps.client.core.util.fragments.FragmentInstantiateListener;
import taxi.gps.client.core.widget.NonSwipeableViewPager;

public class ClientHomeActivity extends AbstractHomeActivity
		implements ClientMapViewDisplayer.OnDriverSelectListener
		, OrderStatusButton.OnOrderStatusClickListener
		, AbstractHomeMapFragment.OnAddressDetectingListener
		, OnFragmentsInstantiateListener
		, FragmentInstantiateListener
		, OnMyLocationClickListener {

	// region fields
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Registered in onCreate only when the Play Services check passes, so it and
	 * mLocalBroadcastManager may stay null; onDestroy unregisters only when both are set.
	 */
	private ClientBroadcastReceiver mClientBroadcastReceiver;

	/**
	 * onActivityResult matches request codes in a fixed order and the first equal branch wins, so
	 * these values must differ from each other, from REQUEST_CODE_LOCATION_SETTINGS and from
	 * BenefitsActivity.REQUEST_CODE.
	 */
	private static final int REQUEST_CODE_AGREE_REJECT_ACTION = 1999;
	private static final int REQUEST_CODE_CREATE_ORDER_WITH_DRIVER = 1998;
	private static final int REQUEST_CODE_SHOW_ORDER_ON_MAP = 444;
	private static final int REQUEST_CODE_RESULT_COMPLETE_ORDER = 4009;

	/**
	 * Read from the launch intent and replaced by a successful BenefitsActivity result;
	 * onCreateOptionsMenu uses it to choose between the full and the plain menu.
	 */
	private Benefits mBenefits;
	/**
	 * Taken from a valid create-order response and handed to ConfirmOrderActivity when the order
	 * becomes reserved; cleared when creation fails or the order finishes.
	 */
	private Routing mRouting;

	/**
	 * Keeps the driver-offline dialog to one showing per order; onOrderFinished resets it to
	 * false.
	 */
	private boolean wasDialogUserUnavailableDisplayed;
	/**
	 * Keeps the driver-arrived dialog to one showing per order; onOrderFinished resets it to
	 * false.
	 */
	private boolean wasDriverArrivedShown;

	/**
	 * Indicates whether 'completeOrder' callback was shown to User.
	 * The main scenario- we receive order status completed more than once.
	 */
	private boolean isCompletedCalled;

	/**
	 * Callback invoked after request GCM to server.
	 */
	private final UICallback<StatusResponse> mRegisterGcmCallback = new UICallback<StatusResponse>() {
		@Override
		public void onUiThread(StatusResponse result) {
			// Only a missing response is reported; a response that arrives, valid or not, is
			// ignored.
			if (result == null) {
				showAlertDialog(Error.UNKNOWN);
			}
		}
	};

	/**
	 * Receives the push token fetched in onCreate and registers it with the server under the
	 * current account ticket; a null or empty token sends nothing.
	 */
	private final UICallback<String> mGetGCMTokenCallback = new UICallback<String>() {
		@Override
		public void onUiThread(String result) {
			if (!TextUtils.isEmpty(result)) {
				BaseRequest request = new RegisterGcmTokenRequest(ClientAccountData.getInstance()
						.getTicket(), result);

				HttpRequest.RequestParam<StatusResponse> param = new HttpRequest.RequestParam<StatusResponse>(
						HttpRequest.SERVER_URL + "RegisterDevice",
						HttpRequest.RequestType.POST,
						request,
						StatusResponse.class,
						getLocale(),
						AbstractApplication.getVersionCode());

				// The callback is wrapped by buildUiMessage so its result is handled in
				// onUiThread, and the request runs on the cached executor instead of the calling
				// thread.
				HttpRequest<StatusResponse> httpRequest = new HttpRequest<StatusResponse>(AbstractApplication.buildUiMessage(mRegisterGcmCallback), param);
				AsyncExecutor.startTaskInCached(httpRequest);
			}
		}
	};

	/**
	 * Gates CheckCurrentOrder requests: startCheckCurrentOrderRequest sends one only when
	 * pullUpdate returns true, and every caller shown calls pushUpdate first. Its updates are
	 * removed when the order completes, when the status timer is disabled, or when a RESERVED
	 * status arrives.
	 */
	private HttpRequestPoller<CheckCurrentOrderResponse> mCheckCurrentOrderPoller;

	/**
	 * Built with this activity as its listener and the map fragment's tag; onFragmentInstantiated
	 * feeds it each tag, and onFragmentsInstantiated is where a passed-in order and profiles are
	 * applied.
	 */
	private FragmentInstantiateAnalyzer mFragmentInstantiateAnalyzer;
	// endregion

	// region overriding methods

	@Override
	public void onStart() {
		// Only delegates to the base class.
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The city key is written as null first so that, without a city, restore sees null and
		// leaves the application's city untouched; the ticket key is written only when a ticket
		// exists.
		outState.putString("jCity", null);
		City city = AbstractApplication.getApp().getCity();
		if (city != null) {
			final String jCity = new Gson().toJson(city);
			outState.putString("jCity", jCity);
		}
		Ticket ticket = AbstractApplication.getApp().getTicket();
		if (ticket != null) {
			final String jTicket = new Gson().toJson(ticket);
			outState.putString("jTicket", jTicket);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String jCity = savedInstanceState.getString("jCity");
			City city = AbstractApplication.getApp().getCity();
			// A saved city is applied only when the application has lost its own, so a live city
			// is never overwritten; a saved ticket, by contrast, always replaces the one in
			// ClientAccountData.
			if (jCity != null && city == null) {
				AbstractApplication.getApp().setCity(new Gson().fromJson(jCity, City.class));
			}
			String jTicket = savedInstanceState.getString("jTicket");
			if (jTicket != null) {
				Ticket ticket = new Gson().fromJson(jTicket, Ticket.class);
				ClientAccountData.getInstance().setTicket(ticket);
			}
			// Without a city the screen cannot work, so the alert's click closes the activity.
			if (AbstractApplication.getApp().getCity() == null) {
				showAlertDialog(getString(R.string.err_no_city), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_home);
		// The taxi service is started before anything else so later callbacks that call
		// getTaxiService have a service to reach.
		runService();
		mBenefits = (Benefits) getIntent().getSerializableExtra("ClientHomeActivity.EXTRA_BENEFITS");

		// Must exist before the map fragment is shown and before the push receiver is registered,
		// because both paths can reach onOrderShouldBeChecked or startCheckCurrentOrderRequest.
		mCheckCurrentOrderPoller = new HttpRequestPoller<CheckCurrentOrderResponse>();

		initViewPager((NonSwipeableViewPager) findViewById(R.id.client_home_view_pager));

		// Created before showMapFragment so the analyzer is ready when the fragment reports its
		// instantiation through onFragmentInstantiated.
		mFragmentInstantiateAnalyzer = new FragmentInstantiateAnalyzer(this, ClientMapFragment.TAG);
		showMapFragment();

		// Push handling depends on Play Services: without them no receiver is registered and no
		// token is requested, so status checks come only from the service and explicit calls.
		if (checkPlayServices()) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			mClientBroadcastReceiver = new ClientBroadcastReceiver(this);
			mLocalBroadcastManager.registerReceiver(mClientBroadcastReceiver,
					new IntentFilter("taxi.gps.client.ACTION_PUSH_SHOULD_CHANGE_APP"));

			AsyncExecutor.startTaskInCached(new GetGCMTokenRequest(getApplicationContext(),
					AbstractApplication.buildUiMessage(mGetGCMTokenCallback)));
		}
	}

	@Override
	public void onFragmentsInstantiated() {
		// An order passed in the launch bundle means the screen is reopened for an order already
		// under way, so its map state must be rebuilt.
		DriverAcceptedOrder order = readInProgressOrderFromBundle();
		if (order != null) {//mean that we should restore map state and pass it to map fragment
			NotificationUtil.cancelAllNotifications(getApplicationContext());
			OrderStatus orderStatus = OrderStatus.findById(order.getStatus());
			// A reserved order is stepped back to SUBMITTED both in the application and on the
			// order itself. Traced through restoreOrder: status SUBMITTED with a taxist calls
			// onOrderReserved, and because the application status is not yet RESERVED the confirm
			// screen opens again; left as RESERVED, that check would skip the confirm screen.
			if (orderStatus == OrderStatus.RESERVED) {
				AbstractApplication.getApp().setOrderStatus(OrderStatus.SUBMITTED);
				order.setStatus(OrderStatus.SUBMITTED.getId());
			} else if (orderStatus == OrderStatus.SUBMITTED) {
				// A submitted order still waits for a driver, so the waiting dialog with its
				// cancel button is shown again.
				showProgressViewWaitForDriver(null);
			} else if (orderStatus != OrderStatus.ARRIVED) {
				showAlertDialog(getString(R.string.attention), getString(R.string.active_order_exist), null);
			}
			// The bundle is cleared before restoring so the same order is not restored a second
			// time.
			clearPassedBundle();
			restoreOrder(order);
		}


		// Notifications are cleared again on every call, with or without a restored order.
		NotificationUtil.cancelAllNotifications(getApplicationContext());
		List<Profile> profiles = readPassedProfiles();
		if (!CollectionUtil.isEmpty(profiles)) {
			mMapFragment.setProfiles(profiles);
		}
	}

	/**
	 * Rebuilds the map from a restored order: addresses, the customer position and the status.
	 * Empty address descriptions are filled later by reverse geocoding. It then routes a submitted
	 * order that has a taxist to onOrderReserved and all other statuses to
	 * processReceivedOrderStatus.
	 */
	private void restoreOrder(final DriverAcceptedOrder order) {
		final OrderStatus orderStatus = OrderStatus.findById(order.getStatus());
		if (orderStatus == null) {
			// An unknown status id cannot be dispatched, so restoring stops here with an
			// exception.
			throw new IllegalStateException("Unknown OrderStatus!");
		}
		// Set before the map is filled from the order; onMyLocationClick sets it back to false
		// when the user asks to locate again.
		firstLocationReceived = true;
		((ClientMapFragment) mMapFragment).setPlaceAddressViewEnabled(false);
		((ClientMapFragment) mMapFragment).setOrder(order);
		((ClientMapFragment) mMapFragment).setFromAddress(order.getFrom());

		// Only a from-address without a description is reverse geocoded. On a hit the address line
		// is stored on the order and the address is pushed to the map again; on no result the
		// address keeps the value set just above.
		if (order.getFrom() != null && TextUtils.isEmpty(order.getFrom().getDescription())) {
			Position position = order.getFrom().getPosition();
			// GeoPoint takes longitude first, then latitude.
			final YandexGeocoderRequest.GeoPoint point = new YandexGeocoderRequest.GeoPoint(position.getLongitude(), position.getLatitude());
			YandexGetAddressWorker worker = new YandexGetAddressWorker(new YandexGeocoderRequest(point),
					new YandexGetAddressWorker.OnYandexGeAddressListener() {
						@Override
						public void onYandexAddressResultFound(final YandexGeocoderResponse.GeoObject geoObject) {
							if (geoObject != null
									&& geoObject.getMetaDataProperty() != null
									&& geoObject.getMetaDataProperty().getGeocoderMetaData() != null) {
								final String description = geoObject.getMetaDataProperty()
										.getGeocoderMetaData()
										.getAddressDetails()
										.getCountry()
										.getAddressLine();
								order.getFrom().setDescription(description);
							}
							((ClientMapFragment) mMapFragment).setFromAddress(order.getFrom());
						}

						@Override
						public void onYandexAddressResultNotFound() {}
					}, YandexGetAddressWorker.Precision.LOW);
			worker.start();
		}

		((ClientMapFragment) mMapFragment).setWhereAddress(order.getWhere());
		// Same reverse-geocoding step as for the from-address, applied to the destination when it
		// has no description.
		if (order.getWhere() != null && TextUtils.isEmpty(order.getWhere().getDescription())) {
			Position position = order.getWhere().getPosition();
			final YandexGeocoderRequest.GeoPoint point = new YandexGeocoderRequest.GeoPoint(position.getLongitude(), position.getLatitude());
			YandexGetAddressWorker worker = new YandexGetAddressWorker(new YandexGeocoderRequest(point),
					new YandexGetAddressWorker.OnYandexGeAddressListener() {
						@Override
						public void onYandexAddressResultFound(final YandexGeocoderResponse.GeoObject geoObject) {
							if (geoObject != null
									&& geoObject.getMetaDataProperty() != null
									&& geoObject.getMetaDataProperty().getGeocoderMetaData() != null) {
								final String description = geoObject.getMetaDataProperty()
										.getGeocoderMetaData()
										.getAddressDetails()
										.getCountry()
										.getAddressLine();
								order.getWhere().setDescription(description);
							}
							((ClientMapFragment) mMapFragment).setWhereAddress(order.getWhere());
						}

						@Override
						public void onYandexAddressResultNotFound() {}
					}, YandexGetAddressWorker.Precision.LOW);
			worker.start();
		}

		// The map is centred on the customer position recorded in the order, not on a fresh device
		// location.
		mMapFragment.setUserPosition(order.getCustomer().getPosition());
		// The status is stored before dispatch because onOrderReserved compares against the stored
		// application status.
		AbstractApplication.getApp().setOrderStatus(orderStatus);
		if (orderStatus == OrderStatus.SUBMITTED
				&& order.getTaxist() != null) {
			onOrderReserved(order);
		} else {
			processReceivedOrderStatus(orderStatus, order);
		}
	}

	@Override
	protected Class<LoginActivity> getRedirectActivity() {
		// Screen the base class sends the user to, for example when login state is missing.
		return LoginActivity.class;
	}

	@Override
	public void onDestroy() {
		// Fragments are told to destroy directly, then the client application's data is cleared,
		// so nothing from this screen survives it.
		super.onDestroy();

		if (mLocalBroadcastManager != null
				&& mClientBroadcastReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mClientBroadcastReceiver);
		}

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (!CollectionUtil.isEmpty(fragments)) {
			for (Fragment f : fragments) {
				if (f != null) {
					f.onDestroy();
				}
			}
		}
		ClientApplication.getApp().clear();
	}

	@Override
	protected AbstractHomeMapFragment initMapFragment() {
		return new ClientMapFragment();
	}

	@Override
	protected AbstractOrdersFragment initOrdersFragment() {
		// The client screen has only a map page; a base-class call for the orders page fails fast.
		throw new IllegalStateException("Client does not support Orders fragment!");
	}

	@Override
	protected AbstractCounterFragment initCounterFragment() {
		// Same fail-fast rule for the counter page, which the client never shows.
		throw new IllegalStateException("Client does not support Counter fragment!");
	}

	@Override
	protected Class<? extends Service> defineServiceClass() {
		return ClientTaxiService.class;
	}

	@Override
	protected void onMapOpen() {

	}

	@Override
	protected void onOrdersOpen() {

	}

	@Override
	public void onAddressDetectingStart() {
		// Cancel only closes the progress dialog; onAddressDetectingStop also closes it when
		// detection ends.
		showMaterialProgressDialog(
				getString(R.string.address_detecting),
				getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMaterialProgressDialog();
					}
				}
				, BaseDialog.Prioritet.LOW);
	}

	@Override
	public void onAddressDetectingStop() {
		dismissMaterialProgressDialog();
	}

	@Override
	protected boolean isClientApp() {
		return true;
	}

	@Override
	protected void onNotLocationReceived(boolean notifyUser) {
		if (notifyUser) {
			// When the user must be told that no coordinates arrived, a fallback location is used
			// instead: the city's centre when the city and its centre are known, otherwise fixed
			// coordinates.
			showAlertDialog(getString(R.string.err__no_coordinate_received));

			Location l = new Location(LocationManager.NETWORK_PROVIDER);
			if (AbstractApplication.getApp().getCity() == null
					|| AbstractApplication.getApp().getCity().getCenter() == null) {
				l.setLatitude(53.902174);
				l.setLongitude(27.561807);
			} else {
				l.setLatitude(AbstractApplication.getApp().getCity().getCenter().getLatitude());
				l.setLongitude(AbstractApplication.getApp().getCity().getCenter().getLongitude());
			}
			// Goes through handleReceiveLocation, so the fallback is applied only while no order
			// is active.
			handleReceiveLocation(l);
		}
	}

	@Override
	public void onUserMustEnableGps() {

	}

	@Override
	protected void onClickAnotherView(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each child screen's result by request code; codes not handled here fall through
		// to the base class at the end.
		if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
			handleRequestLocationSettings();
		} else if (requestCode == REQUEST_CODE_AGREE_REJECT_ACTION) {
			handleAgreeCancelOrder(resultCode, data);
		} else if (requestCode == REQUEST_CODE_CREATE_ORDER_WITH_DRIVER) {
			if (resultCode == RESULT_OK) {
				handleCreateOrderWithDriver(data);
			}
		} else if (requestCode == REQUEST_CODE_SHOW_ORDER_ON_MAP) {
			// From the order preview, RESULT_OK means the user chose to cancel. The status is set
			// to CANCELED before the server replies, and mCancelOrderCallback either finishes the
			// order or restarts status checks.
			if (RESULT_OK == resultCode) {
				showMaterialProgressDialog(getString(R.string.state_cancel_order));
				AbstractApplication.getApp().setOrderStatus(OrderStatus.CANCELED);
				NotificationUtil.cancelAllNotifications(getApplicationContext());
				ApiRequestFacade
						.cancelOrder(ClientAccountData.getInstance().getTicket(), mCancelOrderCallback, getLocale());
			} else {
				// Any other preview result simply re-centres the map on the user.
				mMapFragment.centerUserOnMap();
			}
		} else if (requestCode == BenefitsActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The menu is rebuilt because the benefits value decides which menu is inflated.
				mBenefits = (Benefits) data.getSerializableExtra(BenefitsActivity.EXTRA_BENEFITS);
				invalidateOptionsMenu();
			}
		} else if (requestCode == REQUEST_CODE_RESULT_COMPLETE_ORDER) {
			// Without result data no feedback is sent, so FeedbackHadnler never runs and the order
			// is not finished from this path.
			if (data != null) {
				FeedbackRequest request = (FeedbackRequest) data
						.getSerializableExtra(CompleteOrderActivity.RESULT_EXTRA);
				sendFeedback(request);
			}
		} else {
			// Unhandled request codes, such as those of the base class, are passed on to
			// distributeOnActivityForResult.
			distributeOnActivityForResult(data, resultCode, requestCode);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it asks through the exit dialog.
		displayExitDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The full menu appears only when no order is active and benefits are available.
		// onOrderStatusChanged and onOrderFinished call invalidateOptionsMenu so this choice
		// follows the status.
		if (AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN
				&& mBenefits != null && mBenefits.isAvailable()) {
			getMenuInflater().inflate(R.menu.home_menu_full, menu);
		} else {
			getMenuInflater().inflate(R.menu.home_menu, menu);
		}
		return true;
	}

	@Override
	public void onMyLocationClick() {
		// Resets the first-location flag and the map's centering flag so the next fresh location
		// recentres the map, and asks the service to notify again before requesting a new fix.
		showMaterialProgressDialog(getString(R.string.dlg_prgr__detect_location));
		firstLocationReceived = false;
		mMapFragment.resetUserCenterFlag();
		if (getTaxiService() != null) {
			getTaxiService().forceUserNotification();
		}
		requestFreshServiceLocation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_profile) {
			startActivity(new Intent(this, ClientProfileActivity.class));
		} else if (item.getItemId() == R.id.action_benefits) {
			startActivityForResult(new Intent(this, BenefitsActivity.class).putExtra(BenefitsActivity.EXTRA_BENEFITS, mBenefits), BenefitsActivity.REQUEST_CODE);
		} else if (item.getItemId() == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDriverSelected(Profile driver) {
		// Missing from or where addresses are sent as empty strings. The confirm screen gets the
		// request code so it knows which flow it serves, and its RESULT_OK leads to
		// handleCreateOrderWithDriver.
		mMapFragment.centerByPosition(driver.getPosition());
		Intent intent = new Intent(this, ConfirmOrderActivity.class);
		intent.putExtra(ConfirmOrderActivity.EXTRA_DRIVER, driver);
		OrderAddress address = ((ClientMapFragment) mMapFragment).getOrderAddress();
		String from = address.getFrom() == null ?
				"" : address.getFrom().getDescription();
		String where = address.getWhere() == null ?
				"" : address.getWhere().getDescription();
		intent.putExtra(ConfirmOrderActivity.EXTRA_FROM, from);
		intent.putExtra(ConfirmOrderActivity.EXTRA_WHERE, where);
		intent.putExtra(ConfirmOrderActivity.EXTRA_REQUEST_CODE, REQUEST_CODE_CREATE_ORDER_WITH_DRIVER);
		startActivityForResult(intent, REQUEST_CODE_CREATE_ORDER_WITH_DRIVER);
	}

	@Override
	protected void performOnLocationReceived(Location l) {
		handleReceiveLocation(l);
	}

	@Override
	protected void onTaxiServiceConnected() {
		// After the service reconnects, status checks resume only if an order is known to exist.
		if (AbstractApplication.getApp().getOrderStatus() != OrderStatus.UNKNOWN) {
			getTaxiService().requestCheckOrderStatusUpdates();
		}
	}

	// endregion

	private void handleCreateOrderClick(Profile driver) {
		// With an invalid address nothing happens; no order is created and no message is shown
		// here.
		if (mMapFragment.isOrderAddressValid()) {
			mMapFragment.handleOrderCreated();
			createOrder(driver);
		}
	}

	@Override
	public void onOrderShouldBeChecked() {
		// Pushing an update first makes the next pullUpdate succeed, so a check request is sent
		// right away.
		mCheckCurrentOrderPoller.pushUpdate();
		startCheckCurrentOrderRequest();
	}

	private void startCheckCurrentOrderRequest() {
		if (mCheckCurrentOrderPoller.pullUpdate()) {
			HttpRequest.RequestParam<CheckCurrentOrderResponse> param = new HttpRequest.RequestParam<CheckCurrentOrderResponse>(
					HttpRequest.getUrl("CheckCurrentOrder"),
					HttpRequest.RequestType.POST,
					new CheckCurrentOrderRequest(ClientAccountData.getInstance().getTicket()),
					CheckCurrentOrderResponse.class,
					getLocale(),
					AbstractApplication.getVersionCode());
			mCheckCurrentOrderPoller.pollWithCache(param, mCheckCurrentOrderCallback);
		}
	}

	/**
	 * Handles the confirm screen's answer for a reserved order. A non-OK result or missing data is
	 * treated as a broken contract and throws. AGREE sends an approve request and CANCEL a cancel
	 * request, each behind a progress dialog.
	 */
	private void handleAgreeCancelOrder(int resultCode, Intent data) {
		dismissMaterialProgressDialog();

		if (resultCode != RESULT_OK) {
			throw new IllegalStateException("User should have selected action!");
		}
		if (data == null) {
			throw new IllegalArgumentException("Passed Intent cannot be empty or null!");
		}
		final int action = data.getIntExtra(ConfirmOrderActivity.KEY_ACTION, -1);
		ConfirmOrderActivity.verifyAction(action);
		if (ConfirmOrderActivity.AGREE == action) {
			NotificationUtil.cancelAllNotifications(getApplicationContext());
			showMaterialProgressDialog(getString(R.string.state_approve_order));
			// Only the map's status changes now; the application status moves to AGREE in
			// mApproveOrderCallback once the server accepts.
			mMapFragment.setOrderStatus(OrderStatus.AGREE);
			ApiRequestFacade
					.approveOrder(ClientAccountData.getInstance().getTicket(), mApproveOrderCallback, getLocale());
		} else if (ConfirmOrderActivity.CANCEL == action) {
			showMaterialProgressDialog(getString(R.string.state_cancel_order));
			mMapFragment.setOrderStatus(OrderStatus.CANCELED);
			NotificationUtil.cancelAllNotifications(getApplicationContext());
			ApiRequestFacade
					.cancelOrder(ClientAccountData.getInstance().getTicket(), mCancelOrderCallback, getLocale());
		} else {
			throw new IllegalStateException("Unknown action!");
		}
	}

	@Override
	public void onCreateOrderClick() {
		// A null driver creates an order without a chosen driver; handleCreateOrderWithDriver
		// passes the picked one instead.
		handleCreateOrderClick(null);
	}

	@Override
	public void onPreviewOrderClick(DriverAcceptedOrder order) {
		Intent intent = new Intent(this, PreviewOrderActivity.class);
		intent.putExtra(PreviewOrderActivity.EXTRA_ORDER, order);
		// The preview needs the client's current position along with the order; its result returns
		// under REQUEST_CODE_SHOW_ORDER_ON_MAP.
		intent.putExtra(PreviewOrderActivity.EXTRA_CLIENT_POSITION, AbstractApplication.getCurrentUserPosition());
		startActivityForResult(intent, REQUEST_CODE_SHOW_ORDER_ON_MAP);
	}

	@Override
	protected void onOrderStatusChanged(final OrderStatus status) {
		// The menu is rebuilt on every status change because menu content depends on whether an
		// order exists.
		invalidateOptionsMenu();
		mMapFragment.setOrderStatus(status);
	}

	private void displayClientOrderPosition() {
		mMapFragment.displayMarkers();
	}

	private void onOrderSubmitted() {
		AbstractApplication.getApp().setOrderStatus(OrderStatus.SUBMITTED);
		displayClientOrderPosition();
	}

	/**
	 * Opens the confirm screen only on the first reservation, when the stored status is not yet
	 * RESERVED and the order has a taxist. For example, two RESERVED responses in a row show the
	 * screen once, because the first sets the status to RESERVED.
	 */
	private void onOrderReserved(DriverAcceptedOrder order) {
		dismissMaterialProgressDialog();

		if ((AbstractApplication.getApp().getOrderStatus() != OrderStatus.RESERVED
				&& order != null && order.getTaxist() != null)) {
			Intent intent = new Intent(this, ConfirmOrderActivity.class);
			intent.putExtra(ConfirmOrderActivity.EXTRA_ORDER, order);
			intent.putExtra(ConfirmOrderActivity.EXTRA_ROUTING, mRouting);
			intent.putExtra(ConfirmOrderActivity.EXTRA_REQUEST_CODE, REQUEST_CODE_AGREE_REJECT_ACTION);
			startActivityForResult(intent, REQUEST_CODE_AGREE_REJECT_ACTION);
		}
		AbstractApplication.getApp().setOrderStatus(OrderStatus.RESERVED);
		displayClientOrderPosition();
	}

	private void onOrderApproved() {
		AbstractApplication.getApp().setOrderStatus(OrderStatus.AGREE);
	}

	private void onOrderInProgress() {
		AbstractApplication.getApp().setOrderStatus(OrderStatus.IN_PROGRESS);
	}

	private void onDriverArrived() {
		AbstractApplication.getApp().setOrderStatus(OrderStatus.ARRIVED);
		if (!wasDriverArrivedShown) {
			wasDriverArrivedShown = true;
			// The dialog is queued as pending and shown at once only while the activity is
			// visible.
			mDialogManager.setPendingDialog(
					createSimpleDialog("", getString(R.string.driver_arrived), null), "DRIVER_ARRIVED");
			if (isActivityVisible) {
				mDialogManager.showDialog(getSupportFragmentManager());
			}
		}
	}

	/**
	 * Resets every per-order flag, notification and routing so the next order starts clean. Only a
	 * successful end clears the entered addresses; a rejection keeps them on the map.
	 */
	private void onOrderFinished(boolean success) {
		mMapFragment.resetFlags();
		mRouting = null;
		dismissMaterialProgressDialog();
		setPlaceAddressEnabled(true);
		wasDriverArrivedShown = false;
		NotificationUtil.cancelAllNotifications(getApplicationContext());
		wasDialogUserUnavailableDisplayed = false;
		if (success) {
			((ClientMapFragment) mMapFragment).cleanOrderAddress();
		}
		super.setDefaultOrderState();
		invalidateOptionsMenu();
	}

	private void onDriverOffline(String driverPhone) {
		if (!wasDialogUserUnavailableDisplayed) {
			wasDialogUserUnavailableDisplayed = true;
			displayPhoneCallDialog(driverPhone, getString(R.string.err_driver_offline));
		}
	}

	/**
	 * Maps one server status to its handler. REJECTED, AGREE, IN_PROGRESS, ARRIVED, COMPLETED and
	 * DRIVER_POSSIBLE_OFFLINE all read the passed order, and the three active states also read its
	 * taxist. A null status or a status outside these cases throws.
	 */
	private void processReceivedOrderStatus(OrderStatus status, DriverAcceptedOrder order) {
		if (status == null)
			throw new IllegalStateException("Passed 'OrderStatus' cannot be null!");

		L.verbose("processReceivedOrderStatus. Status : [%s]", status);
		switch (status) {
			case SUBMITTED:
				onOrderSubmitted();
				break;
			case RESERVED:
				// Poller updates stop once a driver has reserved; the order comes from the map
				// fragment, which mCheckCurrentOrderCallback fills before dispatching.
				removeCheckCurrentOrderUpdates(mCheckCurrentOrderPoller);
				onOrderReserved(((ClientMapFragment) mMapFragment).getOrder());
				break;
			case CANCELED:
				displayDefaultZoom();
				onOrderFinished(true);
				break;
			case REJECTED:
				displayDefaultZoom();
				onOrderFinished(false);

				// An unknown reason code gets a generic cancellation text; a known one is
				// formatted into the reason message.
				Reason r = Reason.findByReasonCode(order.getReason());
				if (r == null) {
					showAlertDialog(getString(R.string.dlg_order_canceled));
				} else {
					showAlertDialog(StringUtil.getFormattedString(
							getString(R.string.order_was_canceled_due_to_reason),
							getString(r.getRes())));
				}
				break;
			case AGREE:
				onOrderApproved();
				handleActiveOrderState(order);
				break;
			case IN_PROGRESS:
				onOrderInProgress();
				handleActiveOrderState(order);
				break;
			case ARRIVED:
				onDriverArrived();
				handleActiveOrderState(order);
				break;
			case COMPLETED:
				// A completed order stops both the service checks and the poller before showing
				// the cost, so later polls cannot finish the order again.
				getTaxiService().removeCheckOrderStatusUpdates();
				mCheckCurrentOrderPoller.removeUpdates();
				displayFinalOrderCost(order);
				onOrderFinished(true);
				break;
			case DRIVER_POSSIBLE_OFFLINE:
				// Without a taxist there is no phone to call, so the offline status is ignored.
				if (order.getTaxist() != null) {
					onDriverOffline(order.getTaxist().getPhone());
				}
				break;
			default:
				throw new IllegalStateException("we do not expect status = " + status);

		}
	}

	private void displayFinalOrderCost(DriverAcceptedOrder order) {
		// Opens the completion screen once per order even if COMPLETED arrives several times;
		// createOrder clears the flag for the next order.
		if (!isCompletedCalled) {
			isCompletedCalled = true;
			double cost;
			if (order != null && order.getCost() != null) {
				// The cost is widened from its float value to a double; a missing cost is sent as
				// 0.0.
				cost = order.getCost().floatValue();
			} else {
				cost = 0.0;
			}
			final Intent intent = new Intent(this, CompleteOrderActivity.class);
			intent.putExtra(CompleteOrderActivity.EXTRA_COST, cost);
			intent.putExtra(CompleteOrderActivity.EXTRA_DRIVER, order.getTaxist());
			intent.putExtra(CompleteOrderActivity.EXTRA_ORDER_ID, order.getId());
			startActivityForResult(intent, REQUEST_CODE_RESULT_COMPLETE_ORDER);
		}
	}

	private void handleActiveOrderState(DriverAcceptedOrder order) {
		L.verbose("DisplayDriver. handleActiveOrderState");
		// Shows the driver's position, stores a copy of the order on the map, then redraws the
		// markers.
		mMapFragment.displayAgrredOrder(order.getTaxist().getPosition());
		mMapFragment.setOrder(new Order(order));
		displayClientOrderPosition();
	}

	public void setPlaceAddressEnabled(boolean enabled) {
		((ClientMapFragment) mMapFragment).setPlaceAddressViewEnabled(enabled);
	}

	/**
	 * Used when the server refuses an action as an illegal operation and reports the order's real
	 * status. That status is adopted. Cancelled or rejected orders are finished locally with a
	 * notice, and any other status restarts status checks. A null status changes nothing.
	 */
	private void handleErrorOrderStatus(OrderStatus orderStatus) {
		if (orderStatus != null) {
			AbstractApplication.getApp().setOrderStatus(orderStatus);
			switch (orderStatus) {
				case SUBMITTED:
				case RESERVED:
				case AGREE:
				case IN_PROGRESS:
				case ARRIVED:
				case COMPLETED:
					getTaxiService().requestCheckOrderStatusUpdates();
					break;
				case CANCELED:
				case REJECTED:
					getTaxiService().removeCheckOrderStatusUpdates();
					displayDefaultZoom();
					onOrderFinished(false);
					showAlertDialog(getString(R.string.order_cancel));
					break;
				default:
					getTaxiService().requestCheckOrderStatusUpdates();
					break;
			}
		}
	}

	private void handleReceiveLocation(Location l) {
		// Device locations update the user position only while no order is active, so an order's
		// customer position is not overwritten.
		if (AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN) {
			Position p = new Position(l);
			AbstractApplication.setCurrentUserPosition(p);
			mMapFragment.setUserPosition(p);
		}
	}

	private void displayDefaultZoom() {
		// Refreshes nearby profiles, then re-centres on the user when the map knows the user's
		// position.
		onFindProfileUpdate();
		if (mMapFragment.getUserPosition() != null) {
			mMapFragment.centerByPosition(mMapFragment.getUserPosition().getPosition());
		}
	}

	private void handleCreateOrderWithDriver(Intent intent) {
		// The confirm screen must return the chosen driver; without one the flow cannot continue.
		Profile driver = (Profile) intent.getSerializableExtra(ConfirmOrderActivity.EXTRA_DRIVER);
		if (driver == null) {
			throw new IllegalArgumentException("Driver instance cannot be null!");
		}
		handleCreateOrderClick(driver);
	}

	private void createOrder(Profile profile) {
		// Cleared here so the completion screen can open again for this new order.
		isCompletedCalled = false;
		// The waiting dialog and the address lock are applied before sending, so the user cannot
		// edit addresses while the request is in flight.
		showProgressViewWaitForDriver(null);
		setPlaceAddressEnabled(false);
		OrderAddress address = ((ClientMapFragment) mMapFragment).getOrderAddress();
		String url = HttpRequest.SERVER_URL + "CreateOrder";
		BaseRequest request = new CreateOrderRequest(
				ClientAccountData.getInstance().getTicket(),
				address.getFrom(),
				address.getWhere(),
				profile,
				((ClientMapFragment) mMapFragment).getTypeOrder().getId());
		HttpRequest.RequestParam<CreateOrderResponse> param = new HttpRequest.RequestParam<CreateOrderResponse>(
				url,
				HttpRequest.RequestType.POST,
				request,
				CreateOrderResponse.class,
				getLocale(),
				AbstractApplication.getVersionCode());
		HttpRequest<CreateOrderResponse> httpRequest = new HttpRequest<CreateOrderResponse>(AbstractApplication.buildUiMessage(mCreateOrderCallback), param);
		AsyncExecutor.startTaskInCached(httpRequest);
	}

	@Override
	public void onCheckOrderStatusTimerDisabled() {
		mCheckCurrentOrderPoller.removeUpdates();
	}

	@Override
	public void onFragmentInstantiated(String tag) {
		mFragmentInstantiateAnalyzer.analyze(tag);
	}

	private void showProgressViewWaitForDriver(Integer carsCount) {
		String message = getString(R.string.wait_for_car);
		// The car count is appended only when positive; for 3 the message becomes the waiting
		// text, the found-cars text and then "3". Null or 0 leaves the base text.
		if (carsCount != null && carsCount > 0) {
			message += getString(R.string.wait_for_car_find_cars) + carsCount;
		}

		showMaterialProgressDialog(message, getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling from the waiting dialog closes it at once, re-centres the
						// map, and leaves the outcome to mCancelOrderCallback.
						NotificationUtil.cancelAllNotifications(getApplicationContext());
						displayDefaultZoom();
						dismissMaterialProgressDialog();
						ApiRequestFacade.cancelOrder(ClientAccountData.getInstance().getTicket(), mCancelOrderCallback, getLocale());
					}
				}, BaseDialog.Prioritet.HIGH);
	}

	/**
	 * Callback invoked after canceling order by client.
	 */
	private final UICallback<StatusResponse> mCancelOrderCallback = new UICallback<StatusResponse>() {
		@Override
		public void onUiThread(StatusResponse result) {
			// A missing response restarts status checks so the real state is learned. A valid one
			// finishes the order. Otherwise checks also restart, and an illegal-operation error
			// adopts the server's reported status.
			dismissMaterialProgressDialog();
			if (result == null) {
				getTaxiService().requestCheckOrderStatusUpdates();
				showAlertDialog(Error.UNKNOWN);
			} else if (result.isValid()) {
				onOrderFinished(true);
			} else {
				getTaxiService().requestCheckOrderStatusUpdates();
				if (result.getError() == Error.ILLEGAL_OPERATION) {
					handleErrorOrderStatus(OrderStatus.findById(result.getOrderStatus()));
				} else {
					showAlertDialog(result.getError());
				}
			}
		}
	};

	/**
	 * Callback invoked after creating order.
	 */
	private final UICallback<CreateOrderResponse> mCreateOrderCallback = new UICallback<CreateOrderResponse>() {
		@Override
		public void onUiThread(CreateOrderResponse result) {
			// Three outcomes: no response restores the idle state, a valid response moves to
			// SUBMITTED and starts status checks with the number of cars found, and an error
			// clears routing before being handled below.
			if (result == null) {
				mRouting = null;
				dismissMaterialProgressDialog();
				showAlertDialog(Error.UNKNOWN);
				setPlaceAddressEnabled(true);
				setDefaultOrderState();
			} else if (result.isValid()) {
				mRouting = result.getRouting();
				setPlaceAddressEnabled(false);
				onOrderSubmitted();
				getTaxiService().requestCheckOrderStatusUpdates();
				showProgressViewWaitForDriver(result.getCarsCount());
			} else {
				mRouting = null;
				dismissMaterialProgressDialog();
				// An unfinished earlier order keeps the address locked and starts status checks so
				// that order is shown instead.
				if (result.getError() == Error.LAST_ORDER_HAS_NOT_BEEN_COMPLETED) {
					showAlertDialog(getString(result.getError().getResMessage()));
					getTaxiService().requestCheckOrderStatusUpdates();
					setPlaceAddressEnabled(false);
				} else {
					// Any other error returns both the application and the map to no order and
					// unlocks the address.
					AbstractApplication.getApp().resetOrderStatus();
					showAlertDialog(result.getError());
					mMapFragment.setOrderStatus(OrderStatus.UNKNOWN);
					setPlaceAddressEnabled(true);
				}
			}
		}
	};

	private final UICallback<StatusResponse> mApproveOrderCallback = new UICallback<StatusResponse>() {
		@Override
		public void onUiThread(StatusResponse result) {
			// Status checks restart whatever the result, so the screen follows the server even
			// after a failed approval.
			getTaxiService().requestCheckOrderStatusUpdates();
			dismissMaterialProgressDialog();
			if (result == null) {
				showAlertDialog(Error.UNKNOWN);
			} else if (result.isValid()) {
				mDialogManager.setPendingDialog(
						createSimpleDialog(getString(R.string.order_approved_title)
								, getString(R.string.order_approved)
								, null), SimpleDialogFragment.TAG);
				if (isActivityVisible) {
					mDialogManager.showDialog(getSupportFragmentManager());
				}
				AbstractApplication.getApp().setOrderStatus(OrderStatus.AGREE);
			} else {
				// An expired order resets the status to UNKNOWN; since the error is not an illegal
				// operation, the alert below still shows it.
				if (result.getError() == Error.ORDER_TIME_EXPIRED) {
					AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
				}
				if (result.getError() == Error.ILLEGAL_OPERATION) {
					handleErrorOrderStatus(OrderStatus.findById(result.getOrderStatus()));
				} else {
					showAlertDialog(result.getError());
				}
			}
		}
	};

	private final UICallback<CheckCurrentOrderResponse> mCheckCurrentOrderCallback = new UICallback<CheckCurrentOrderResponse>() {
		@Override
		public void onUiThread(CheckCurrentOrderResponse result) {
			// The order is stored on the map fragment before dispatch because the RESERVED branch
			// reads it from there. The progress dialog stays open only while the order is still
			// SUBMITTED.
			if (result == null) {
				showAlertDialog(Error.UNKNOWN);
			} else if (result.isValid()) {
				((ClientMapFragment) mMapFragment).setOrder(result.getOrder());
				OrderStatus status = OrderStatus.findById(result.getOrder().getStatus());
				if (OrderStatus.SUBMITTED != status) {
					dismissMaterialProgressDialog();
				}
				processReceivedOrderStatus(status, result.getOrder());
			} else {
				showAlertDialog(result.getError());
			}
		}
	};

	private void sendFeedback(FeedbackRequest request) {
		// A non-empty message counts as feedback, which picks both the progress text and the final
		// message in FeedbackHadnler.
		boolean hasFeedbackInfo = !TextUtils.isEmpty(request.getMessage());
		String progressText = hasFeedbackInfo ? getString(R.string.progress_send_feedback)
				: getString(R.string.progress_complete_order);
		showMaterialProgressDialog(progressText);
		// The ticket is set from the application just before sending; the request itself comes
		// from CompleteOrderActivity.
		request.setTicket(AbstractApplication.getApp().getTicket());
		ApiRequestFacade.makeHttpRequest(new FeedbackHadnler(hasFeedbackInfo),
				new HttpRequest.RequestParam<StatusResponse>(
						HttpRequest.SERVER_URL + "Feedback",
						HttpRequest.RequestType.POST,
						request,
						StatusResponse.class,
						getLocale(),
						AbstractApplication.getVersionCode())
		);
	}

	/**
	 * Holds the activity weakly so the registered receiver does not keep a destroyed screen alive.
	 * It reacts only to the push action carrying a push id other than -1, and then forces an order
	 * check.
	 */
	private static class ClientBroadcastReceiver
			extends BroadcastReceiver {

		private final WeakReference<ClientHomeActivity> mWeakActivity;

		public ClientBroadcastReceiver(final ClientHomeActivity activity) {
			mWeakActivity = new WeakReference<ClientHomeActivity>(activity);
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (mWeakActivity.get() != null) {
				if (intent != null
						&& "taxi.gps.client.ACTION_PUSH_SHOULD_CHANGE_APP".equals(intent.getAction())) {
					int pushId = intent.getIntExtra("taxi.gps.client.EXTRA_PUSH_ID", -1);
					if (pushId != -1) {
						final ClientHomeActivity activity = mWeakActivity.get();
						if (activity != null) {
							activity.mCheckCurrentOrderPoller.pushUpdate();
							activity.startCheckCurrentOrderRequest();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the feedback reply. The order is finished locally whatever the result, and only the
	 * message shown depends on the response.
	 */
	private final class FeedbackHadnler implements UICallback<StatusResponse> {

		private final boolean hasFeedbackInfo;

		public FeedbackHadnler(final boolean hasFeedbackInfo) {
			super();
			this.hasFeedbackInfo = hasFeedbackInfo;
		}

		@Override
		public void onUiThread(final StatusResponse result) {
			dismissMaterialProgressDialog();
			onOrderFinished(true);
			if (result == null) {
				showAlertDialog(Error.UNKNOWN);
			} else if (result.isValid()) {
				String message = hasFeedbackInfo ? getString(R.string.feedback_sent)
						: getString(R.string.client_order_completed);
				showAlertDialog(message);
			} else {
				showAlertDialog(result.getError());
			}
		}
	}
}
