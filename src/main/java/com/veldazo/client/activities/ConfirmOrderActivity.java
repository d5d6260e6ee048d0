/*
 * Shows a summary of either a driver-accepted order or a single driver, and returns the user's
 * decision to the caller. The EXTRA_REQUEST_CODE extra selects the mode. REQUEST_CODE_ORDER shows
 * the order with accept and cancel buttons and returns KEY_ACTION set to AGREE or CANCEL.
 * REQUEST_CODE_DRIVER shows a driver and may offer a create-order button that returns that driver
 * under EXTRA_DRIVER. Both modes fill one layout through showDestination, displayDriverInfo and
 * the two setter helpers, taking the cost from the current city's tariff or from routing data.
 */
package com.veldazo.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldazo.client.R;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Car;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.data.Tarif;
import taxi.gps.client.core.enums.ArrivalTime;
import taxi.gps.client.core.enums.DriverStatus;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.widget.PhotoView;
import taxi.gps.client.core.widget.PriceView;
import taxi.gps.client.core.widget.RobotoButton;
import taxi.gps.client.core.widget.RobotoTextView;

public class ConfirmOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    /* Start activity for result */

    public static final String EXTRA_REQUEST_CODE = "taxi.gps.client.core.ConfirmOrderActivity.EXTRA_REQUEST_CODE";

    /**
     * Serializable driver Profile; required in driver mode and handed back unchanged by the
     * create-order button.
     */
    public static final String EXTRA_DRIVER = "taxi.gps.client.core.ConfirmOrderActivity.DRIVER";

    /**
     * Serializable DriverAcceptedOrder; required in order mode.
     */
    public static final String EXTRA_ORDER = "taxi.gps.client.core.ConfirmOrderActivity.ORDER";

    public static final String EXTRA_FROM = "taxi.gps.client.core.ConfirmOrderActivity.FROM";

    public static final String EXTRA_WHERE = "taxi.gps.client.core.ConfirmOrderActivity.WHERE";

    /**
     * Optional Routing; when present in order mode, its total cost and distance replace the tariff
     * reservation price.
     */
    public static final String EXTRA_ROUTING = "taxi.gps.client.core.ConfirmOrderActivity.ROUTING";

    /* End activity for result */

    public static final int REQUEST_CODE_DRIVER = 1998;

    /**
     * Passed as EXTRA_REQUEST_CODE to select order mode; REQUEST_CODE_DRIVER selects driver mode,
     * and any other value makes isConfirmOrderState throw.
     */
    public static final int REQUEST_CODE_ORDER = 1999;

    /* UI code */

    public static final int AGREE = 10;

    /**
     * AGREE and CANCEL are the only values this activity writes under KEY_ACTION.
     */
    public static final int CANCEL = 11;

    /* End UI code */

    /* Result code */

    public static final String KEY_ACTION = "Key_Action";

    /**
     * Extra layout weight given to the photo area when no destination text is shown.
     */
    private static final float UI_WEIGTH_WHERE = 1.0f;

    /**
     * Used only in driver mode: finishes with RESULT_OK and returns the driver from the launching
     * intent.
     */
    private final View.OnClickListener mCreateOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent i = new Intent();
            i.putExtra(EXTRA_DRIVER, getIntent().getExtras().getSerializable(EXTRA_DRIVER));
            setResult(RESULT_OK, i);
            finish();
        }
    };

    /**
     * Throws IllegalArgumentException for any value other than AGREE or CANCEL, so code reading
     * KEY_ACTION can reject unexpected results.
     */
    public static void verifyAction(int action) {
        if (action != AGREE && action != CANCEL) {
            throw new IllegalArgumentException("You passed invalid action!");
        }
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isConfirmOrderState throws if the extras are missing, empty or carry an unknown request
        // code, so a bad launch fails in onCreate before any view is bound.
        super.onCreate(savedInstanceState);
        initActionbar(getString(R.string.new_order), true);
        isConfirmOrderState();
        setContentView(R.layout.activity_confirm_order);
        if (isConfirmOrderState()) {
            findViewById(R.id.confirm_order_accept).setOnClickListener(this);
            findViewById(R.id.confirm_order_cancel).setOnClickListener(this);
            displayConfirmOrderInfo();
        } else {
            // In driver mode the accept/cancel row is hidden, and the driver's status decides
            // whether ordering is offered.
            findViewById(R.id.confirm_order_confirm_cancel_buttons_layout).setVisibility(View.GONE);
            final Bundle args = getIntent().getExtras();
            final Profile profile = (Profile) args.getSerializable(EXTRA_DRIVER);
            if (profile == null) {
                throw new IllegalArgumentException("Please provide 'driver' instance!");
            }

            final DriverStatus status = DriverStatus.findByStatus(profile.getStatus());
            if (status == null) {
                throw new IllegalArgumentException("DriverStatus cannot be null!");
            }

            // Create-order is wired only for a FREE driver while the app's order status is
            // UNKNOWN. The button is made visible only when getInDistance is true; otherwise its
            // visibility stays as the layout sets it.
            if (status == DriverStatus.FREE) {
                if (AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN) {
                    final RobotoButton createOrderButton = (RobotoButton) findViewById(R.id.confirm_order_create_order);
                    if (profile.getInDistance()) {
                        createOrderButton.setVisibility(View.VISIBLE);
                    }
                    createOrderButton.setOnClickListener(mCreateOrderClickListener);
                }
            }

            showDestination(args.getString(EXTRA_FROM), args.getString(EXTRA_WHERE));
            displayDriverInfo(profile, !TextUtils.isEmpty(args.getString(EXTRA_WHERE)));
            // Without a city tariff, an error alert appears and no figures are shown. With one,
            // driver mode shows the reservation price with the "from" label, "-" as distance, and
            // an arrival range joined from ArrivalTime.MIN_3 and MIN_15.
            City city = AbstractApplication.getApp().getCity();
            if (city != null && city.getTarif() != null) {
                setPriceToView(R.id.confirm_order_approximate_cost_value, city.getTarif().getReservation());
                findViewById(R.id.confirm_order_approximate_cost_value_from).setVisibility(View.VISIBLE);
                setTextToView(R.id.confirm_order_approximate_dist_value, "-");
                setTextToView(R.id.confirm_order_approximate_time_value, ArrivalTime.MIN_3.getVal() + "-" + ArrivalTime.MIN_15.getVal());
            } else {
                showAlertDialog(getString(R.string.err_no_tarrif));
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ifHandle;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ifHandle = true;
                break;
            default:
                ifHandle = super.onOptionsItemSelected(item);
                break;
        }
        return ifHandle;
    }

    /**
     * Both buttons finish with RESULT_OK, and the choice travels in KEY_ACTION, so callers must
     * read that extra rather than rely on the result code.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.confirm_order_accept == id) {
            final Intent i = new Intent();
            i.putExtra(KEY_ACTION, AGREE);
            setResult(RESULT_OK, i);
            finish();
        } else if (R.id.confirm_order_cancel == id) {
            final Intent i = new Intent();
            i.putExtra(KEY_ACTION, CANCEL);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * getInt returns 0 when EXTRA_REQUEST_CODE is absent; that value falls to the default branch
     * and throws, so a launch with other extras but no request code also fails.
     */
    private boolean isConfirmOrderState() {
        final Bundle extras = getIntent().getExtras();
        if (extras == null || CollectionUtil.isEmpty(extras.keySet())) {
            throw new IllegalArgumentException("Arguments cannot be empty");
        }
        final boolean result;
        final int requestCode = extras.getInt(EXTRA_REQUEST_CODE);
        switch (requestCode) {
            case REQUEST_CODE_DRIVER:
                result = false;
                break;
            case REQUEST_CODE_ORDER:
                result = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown requestCode = " + requestCode);
        }
        return result;
    }

    /**
     * A missing "where", or one with an empty description, shows only the pickup. With Routing,
     * the cost is its total and the distance is getTotalDistance() divided by 1000, so 12500 is
     * shown as "12.5". Without it, the tariff reservation price is shown with the "from" label and
     * the distance is "-".
     */
    private void displayConfirmOrderInfo() {
        final Bundle extras = getIntent().getExtras();
        final DriverAcceptedOrder order = (DriverAcceptedOrder) extras.getSerializable(EXTRA_ORDER);
        if (order == null) {
            throw new IllegalArgumentException("Please provide 'order' instance!");
        }
        String where = "";
        if (order.getWhere() != null && !TextUtils.isEmpty(order.getWhere().getDescription())) {
            where = order.getWhere().getDescription();
        }
        showDestination(order.getFrom().getDescription(), where);
        final City city = AbstractApplication.getApp().getCity();
        if (city != null && city.getTarif() != null) {
            final Tarif tarif = city.getTarif();
            setTextToView(R.id.confirm_order_approximate_time_value, order.getArriveIn());
            final Routing routing = (Routing) getIntent().getExtras().getSerializable(EXTRA_ROUTING);
            final double costValue;
            String distValue;
            if (routing != null) {
                costValue = routing.getTotalCost();
                distValue = String.valueOf(routing.getTotalDistance() / 1000f);
            } else {
                costValue = tarif.getReservation();
                findViewById(R.id.confirm_order_approximate_cost_value_from).setVisibility(View.VISIBLE);
                distValue = "-";
            }
            setPriceToView(R.id.confirm_order_approximate_cost_value, costValue);
            setTextToView(R.id.confirm_order_approximate_dist_value, distValue);

            // Driver info appears only when a tariff exists; its destination flag comes from the
            // same "where" text given to showDestination.
            displayDriverInfo(order.getTaxist(), !TextUtils.isEmpty(where));
        } else {
            showAlertDialog(getString(R.string.err_no_tarrif));
        }
    }

    /**
     * Sets the photo area's height to 0 so that its layout weight decides its size. When there is
     * no destination, UI_WEIGTH_WHERE is added to the existing weight rather than assigned.
     */
    private void displayDriverInfo(final Profile driver, boolean haveDestinationInfo) {
        final ViewGroup photoLayout = (ViewGroup) findViewById(R.id.confirm_order_photo_layout);
        final float weight = haveDestinationInfo ? 0f : UI_WEIGTH_WHERE;
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
        params.height = 0;
        params.weight += weight;
        photoLayout.setLayoutParams(params);

        final PhotoView car = (PhotoView) findViewById(R.id.confirm_order_car_photo);
        car.scaleImage();
        car.setImageWidthAsParent();

        final Car carModel = driver.getCar();
        setTextToView(R.id.confirm_order_car_driver_info, driver.formatDriverCarName());
        // Only the first car image is shown; the photo view is hidden when there is no car or the
        // car has no images.
        if (carModel != null && !CollectionUtil.isEmpty(carModel.getImages())) {
            car.setVisibility(View.VISIBLE);
            car.setImage(carModel.getImages().get(0));
        } else {
            car.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty "where" hides the "where" text and its divider. A non-empty one shows the
     * whole "where" layout, the divider and the text.
     */
    private void showDestination(String from, String where) {
        setTextToView(R.id.confirm_order_from, from);
        if (TextUtils.isEmpty(where)) {
            findViewById(R.id.confirm_order_where).setVisibility(View.GONE);
            findViewById(R.id.confirm_order_where_divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.confirm_order_where_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_order_where_divider).setVisibility(View.VISIBLE);
            setTextToView(R.id.confirm_order_where, where);
        }
    }

    /**
     * The cast requires the id to refer to a RobotoTextView; every value written through here also
     * makes its view visible.
     */
    private void setTextToView(@IdRes int viewId, CharSequence text) {
        final RobotoTextView v = (RobotoTextView) findViewById(viewId);
        v.setText(text);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * The cast requires a PriceView; the view is made visible once its price is set.
     */
    private void setPriceToView(@IdRes int viewId, double value) {
        final PriceView v = (PriceView) findViewById(viewId);
        v.setPrice(value);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * In order mode the user must press accept or cancel, so back only shows a reminder. In driver
     * mode back returns RESULT_CANCELED before closing.
     */
    @Override
    public void onBackPressed() {
        if (isConfirmOrderState()) {
            showAlertDialog(getString(R.string.dlg_client_make_decision));
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
