/*
 * Shows one accepted taxi order passed in through intent extras: a map with markers for the
 * client, the start address and the optional destination, rows for the addresses, driver, car and
 * phone, and a cancel button. onCreate runs in a fixed order: it sets up the layout, reads the
 * extras, rejects a missing order, then wires the button, adds the map and fills the rows. Each of
 * those later steps reads mOrder, so it must be set first. Confirming cancellation ends the
 * activity with RESULT_OK, so the caller reads a RESULT_OK result as a cancel request.
 */
package com.veldazo.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.veldazo.client.R;
import com.veldazo.client.fragments.ClientOrderMapFragment;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.Car;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractOrderMapFragment;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.widget.HintValueView;
import taxi.gps.client.core.widget.RobotoButton;

public class PreviewOrderActivity extends BaseFragmentActivity implements OnFragmentsInstantiateListener {

    /**
     * Extra keys that readArgs reads through Extra.getInstance; callers must put the order and
     * client position under these exact strings.
     */
    public static final String EXTRA_ORDER = "taxi.gps.client.core.EXTRA_ORDER";
    public static final String EXTRA_CLIENT_POSITION = "PreviewOrderActivity.EXTRA_CLIENT_POSITION";
    public static final int REQUEST_CODE = 444;

    private AbstractOrderMapFragment mFragment;
    private DriverAcceptedOrder mOrder;
    private Position mClientPosition;
    /**
     * Order states in which cancelling is no longer offered; bindViews checks the application-wide
     * status against this list, not the status stored in mOrder.
     */
    private static final List<OrderStatus> STATUSES_NOT_TO_DISPLAY_CANCEL =
            Arrays.asList(OrderStatus.COMPLETED, OrderStatus.ARRIVED);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionbar(getString(R.string.your_order), true);
        setContentView(R.layout.activity__preview_order);
        // If the extras are missing, readArgs calls finish() but onCreate keeps running, so mOrder
        // stays null and the check below throws.
        readArgs();
        if (mOrder == null) {
            throw new IllegalArgumentException("Passed DriverAcceptedOrder cannot be null!");
        }
        bindViews();
        addMapFragment();
        displayOrderInfo();
    }

    @Override
    public void onFragmentsInstantiated() {
        // mFragment is only assigned in addMapFragment, so a callback arriving before that does
        // nothing.
        if (mFragment != null) {
            mFragment.setParentView((ScrollView) findViewById(R.id.preview_order__scroll_view));
        }
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    private void addMapFragment() {
        mFragment = new ClientOrderMapFragment();
        Bundle args = new Bundle();
        // The driver-marker slot carries the client's own position, labelled with the "you"
        // string; mClientPosition is passed as read, with no null check.
        args.putSerializable(AbstractOrderMapFragment.ARG_DRIVER_MARKER_INFO,
                new AbstractOrderMapFragment.MarkerInfo(mClientPosition, getString(R.string.you), R.drawable.marker_driver));
        args.putSerializable(AbstractOrderMapFragment.ARG_FROM_MARKER_INFO, new AbstractOrderMapFragment.MarkerInfo(mOrder.getFrom().getPosition(),
                getString(R.string.start_address), R.drawable.start));
        // The destination is optional, so the to-marker argument is omitted when the order has no
        // destination.
        if (mOrder.getWhere() != null) {
            args.putSerializable(AbstractOrderMapFragment.ARG_TO_MARKER_INFO, new AbstractOrderMapFragment.MarkerInfo(mOrder.getWhere().getPosition(),
                    getString(R.string.end_address), R.drawable.finish));
        }
        mFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single map fragment in the container even if onCreate runs again for the
        // same activity.
        ft.replace(R.id.preview_order__map_container, mFragment);
        ft.commit();
    }

    private void readArgs() {
        if (getIntent() == null) {
            finish();
        } else if (getIntent().getExtras() == null || CollectionUtil.isEmpty(getIntent().getExtras().keySet())) {
            finish();
        } else {
            // A null order from here is rejected in onCreate, while a null client position is not
            // checked anywhere in this class.
            mOrder = Extra.getInstance(DriverAcceptedOrder.class, getIntent().getExtras(), EXTRA_ORDER);
            mClientPosition = Extra.getInstance(Position.class, getIntent().getExtras(), EXTRA_CLIENT_POSITION);
        }

    }

    private void bindViews() {
        RobotoButton btnCancel = (RobotoButton) findViewById(R.id.preview_oder__cancel_btn);
        btnCancel.setOnClickListener(mCancelOrderClickListener);
        // Status comes from the application object, so the button's visibility is fixed when the
        // screen is created and does not follow later status changes.
        if (STATUSES_NOT_TO_DISPLAY_CANCEL.contains(AbstractApplication.getApp().getOrderStatus())) {
            btnCancel.setVisibility(View.GONE);
        }
    }

    private void displayOrderInfo() {
        final Address from = mOrder.getFrom();
        final Address where = mOrder.getWhere();

        // The four-argument overload sets no click handler; only the phone row dials on tap. The
        // destination row is left untouched when the order has none.
        populateHintValueView(R.id.preview_order_from, from.getDescription(), true, null);
        if (where != null) {
            populateHintValueView(R.id.preview_order_where, where.getDescription(), true, null);
        }
        // Uses the first image of the driver, or null when the list is empty.
        Image driverImage = CollectionUtil.isEmpty(mOrder.getTaxist().getImages()) ? null : mOrder.getTaxist().getImages().get(0);
        populateHintValueView(R.id.preview_order_driver, mOrder.getTaxist().getFormattedName(), true, driverImage);

        Car car = mOrder.getTaxist().getCar();
        // With no car, the row shows the "no info" string and no image.
        String textCar = car != null ? car.getFormatedText() : getString(R.string.no_info);
        Image carImage = car != null && !CollectionUtil.isEmpty(car.getImages()) ? car.getImages().get(0) : null;
        populateHintValueView(R.id.preview_order_car, textCar, true, carImage);
        // The three-argument overload adds a divider-less row whose tap starts a phone call to the
        // driver's number.
        populateHintValueView(R.id.preview_order_phone, mOrder.getTaxist().getPhone(), false);
    }

    private void populateHintValueView(int textViewId, final String value, boolean withDivider) {
        HintValueView hintValueView = (HintValueView) findViewById(textViewId);
        hintValueView.setValue(value);
        hintValueView.setDividerVisibility(withDivider);
        hintValueView.setVisibility(View.VISIBLE);
        hintValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // value is captured at bind time, so the call always uses the number the row was
                // filled with.
                DeviceUtil.phoneCall(v.getContext(), value);
            }
        });
    }

    private void populateHintValueView(int textViewId, String value, boolean withDivider, Image image) {
        final HintValueView hintValueView = (HintValueView) findViewById(textViewId);
        hintValueView.setValue(value);
        hintValueView.setDividerVisibility(withDivider);
        // image may be null, as passed for the address rows or when the driver or car has no
        // pictures.
        hintValueView.setImage(image);
        hintValueView.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener mCancelOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The negative ("no") button gets a null listener, so only "yes" sends a result.
            displayConfirmationDialog(getString(R.string.attention), getString(R.string.dlg__cancel_order), getString(R.string.no),
                    getString(R.string.yes), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The intent carries no data; the caller learns of the cancellation
                            // from RESULT_OK alone.
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
        }
    };
}
