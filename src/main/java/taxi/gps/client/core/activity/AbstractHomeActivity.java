/*
 * Sets up the pager of pages, binds the subclass's service and becomes its listener, and registers
 * with the application for order status changes for as long as it exists. The service's fixes and
 * timeouts close the first-fix progress dialog and then go on to the subclass; its order-check
 * ticks and timer changes go to the subclass directly. Helpers the subclass calls handle the
 * extras handed over by sign-in, the round trip to the location settings, dialogs that must wait
 * for onResume, and stopping the order checks. runService and initViewPager must run before any
 * feature that needs the service or the map fragment.
 */
package taxi.gps.client.core.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractService;
import taxi.gps.client.core.R;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractCounterFragment;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.fragments.AbstractOrdersFragment;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.HttpRequestPoller;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.widget.NonSwipeableViewPager;

/**
 * Home screen base: hosts the map (and, in a driver app, the orders and counter pages) in a pager,
 * binds the taxi service and hears its fixes and order-check ticks, and follows the app's order
 * status.
 */
public abstract class AbstractHomeActivity extends BaseFragmentActivity implements AbstractService.OnServiceListener {

    /**
     * Where sign-in hands over an order in progress and the drivers nearby.
     */
    public static final String EXTRA_ORDER = "AbstractHomeActivity.EXTRA_ORDER";
    /**
     * A Serializable list of Profile; readPassedProfiles reads it, and clearPassedBundle leaves it
     * in the intent.
     */
    public static final String EXTRA_DRIVERS = "AbstractHomeActivity.EXTRA_DRIVERS";

    /**
     * Request code of the location-settings screen that requestFreshServiceLocation opens.
     */
    protected static final int REQUEST_CODE_LOCATION_SETTINGS = 1001;

    protected AbstractHomeMapFragment mMapFragment;
    /**
     * False while a fix is awaited that should close the progress dialog.
     */
    protected boolean firstLocationReceived;
    /**
     * Holds a dialog that arrived while the screen could not show it; onResume shows it.
     */
    protected final DialogManager mDialogManager = new DialogManager();
    /**
     * True between onResume and onPause.
     */
    protected boolean isActivityVisible;

    private final List<Fragment> mPages = new ArrayList<Fragment>();
    private NonSwipeableViewPager mViewPager;
    private AbstractService mTaxiService;
    private boolean isServiceBound;

    /**
     * Registered in onCreate and removed in onDestroy, because the application outlives this
     * activity and would otherwise keep calling into it after it is gone.
     */
    private final AbstractApplication.OnOrderStatusChangeListener mOrderStatusListener =
            new AbstractApplication.OnOrderStatusChangeListener() {
        @Override
        public void onOrderStatusChanged(OrderStatus status) {
            AbstractHomeActivity.this.onOrderStatusChanged(status);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a TaxiBinder carries the service; any other binder is ignored and mTaxiService
            // stays null.
            if (binder instanceof AbstractService.TaxiBinder) {
                mTaxiService = ((AbstractService.TaxiBinder) binder).getService();
                // The listener is set before onTaxiServiceConnected and before the first location
                // request, so fixes and timeouts reach this activity from the start.
                mTaxiService.setListener(AbstractHomeActivity.this);
                onTaxiServiceConnected();
                requestFreshServiceLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; while it is null, the location and order-check
            // helpers below skip the service.
            mTaxiService = null;
        }
    };

    protected abstract AbstractHomeMapFragment initMapFragment();

    protected abstract AbstractOrdersFragment initOrdersFragment();

    protected abstract AbstractCounterFragment initCounterFragment();

    protected abstract Class<? extends Service> defineServiceClass();

    protected abstract void onMapOpen();

    protected abstract void onOrdersOpen();

    protected abstract boolean isClientApp();

    protected abstract void onNotLocationReceived(boolean notifyUser);

    public abstract void onUserMustEnableGps();

    protected abstract void onClickAnotherView(View v);

    protected abstract void performOnLocationReceived(Location location);

    protected abstract void onTaxiServiceConnected();

    protected abstract void onOrderStatusChanged(OrderStatus status);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractApplication.getApp().setOnOrderStatusChangeListener(mOrderStatusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        // Shows the dialog that was put off while the activity was in the background, now that
        // fragments can be added.
        mDialogManager.showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unbinds only when bindService succeeded; the service's onUnbind then clears its listener
        // and stops the fixes and the order-check ticks.
        if (isServiceBound) {
            unbindService(mServiceConnection);
            isServiceBound = false;
        }
        AbstractApplication.getApp().setOnOrderStatusChangeListener(null);
        super.onDestroy();
    }

    protected void runService() {
        // bindService returns false when the service cannot be bound, and onDestroy then skips
        // unbindService.
        isServiceBound = bindService(new Intent(this, defineServiceClass()), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public AbstractService getTaxiService() {
        return mTaxiService;
    }

    /**
     * A client app has the map page only; a driver app also has the orders and counter pages. After
     * a restore the pager shows the map page the fragment manager brought back (FragmentPagerAdapter
     * tags its pages "android:switcher:<pager id>:<position>"), so that page is the map fragment.
     */
    protected void initViewPager(NonSwipeableViewPager pager) {
        mViewPager = pager;
        // For a pager whose id is 42, this looks up "android:switcher:42:0". Without the reuse,
        // the adapter would show the restored fragment and never call getItem for page 0, leaving
        // mMapFragment pointing at a fragment that is not on screen.
        final Fragment restoredMap = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        mMapFragment = restoredMap instanceof AbstractHomeMapFragment ? (AbstractHomeMapFragment) restoredMap : initMapFragment();
        mPages.add(mMapFragment);
        // The orders page sits at position 1 and the counter page at position 2.
        if (!isClientApp()) {
            mPages.add(initOrdersFragment());
            mPages.add(initCounterFragment());
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page other than 0, the counter page included, counts as the orders side.
                if (position == 0) {
                    onMapOpen();
                } else {
                    onOrdersOpen();
                }
            }
        });
    }

    protected void showMapFragment() {
        mViewPager.setCurrentItem(0);
        // Called directly, so it runs even when the map is already the current page and the pager
        // reports no page change.
        onMapOpen();
    }

    protected boolean checkPlayServices() {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // The status code is only logged; callers get false and decide what to do.
        if (result != ConnectionResult.SUCCESS) {
            L.verbose("Play services are not available: %s", result);
        }
        return result == ConnectionResult.SUCCESS;
    }

    protected DriverAcceptedOrder readInProgressOrderFromBundle() {
        // Null when sign-in passed no order or clearPassedBundle has removed it; any other value
        // must be a DriverAcceptedOrder, or the cast throws.
        return (DriverAcceptedOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
    }

    /**
     * Drops the handed-over order, so it is restored once only; the drivers stay.
     */
    protected void clearPassedBundle() {
        getIntent().removeExtra(EXTRA_ORDER);
    }

    @SuppressWarnings("unchecked")
    protected List<Profile> readPassedProfiles() {
        // Unchecked cast; the result is null when no drivers were passed.
        return (List<Profile>) getIntent().getSerializableExtra(EXTRA_DRIVERS);
    }

    /**
     * Asks the service for a fix; with every provider off, the location settings open first.
     */
    protected void requestFreshServiceLocation() {
        // requestLocationUpdates returns false when no allowed provider is enabled (only GPS
        // counts when the service uses GPS only); the first-fix timeout is posted anyway.
        if (mTaxiService != null && !mTaxiService.requestLocationUpdates()) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
        }
    }

    /**
     * Back from the location settings: a fix is asked for again, whatever the user chose.
     */
    protected void handleRequestLocationSettings() {
        // A second failure goes to onUserMustEnableGps instead of opening the settings again, so
        // the user is not sent round in a loop.
        if (mTaxiService != null && !mTaxiService.requestLocationUpdates()) {
            onUserMustEnableGps();
        }
    }

    /**
     * Results the activity does not handle itself belong to the map (the address screens).
     */
    protected void distributeOnActivityForResult(Intent data, int resultCode, int requestCode) {
        if (mMapFragment != null) {
            // The arguments are reordered here: this method takes the data first, while the
            // fragment's onActivityResult takes the request code first.
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void displayExitDialog() {
        // Only the yes button gets a listener, which finishes the activity; the no button gets
        // none.
        displayConfirmationDialog(null, getString(R.string.exit_question), getString(R.string.no), getString(R.string.yes),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onLocationReceived(Location location) {
        // The progress dialog closes on the first fix only; later fixes go straight to
        // performOnLocationReceived.
        if (!firstLocationReceived) {
            firstLocationReceived = true;
            dismissMaterialProgressDialog();
        }
        performOnLocationReceived(location);
    }

    @Override
    public void onLocationTimeoutExpired(boolean notifyUser) {
        // The progress dialog closes even without a fix, so the screen is not left blocked;
        // notifyUser tells the subclass whether to inform the user.
        if (!firstLocationReceived) {
            dismissMaterialProgressDialog();
        }
        onNotLocationReceived(notifyUser);
    }

    /**
     * Stops the current-order checks until they are asked for again.
     */
    protected void removeCheckCurrentOrderUpdates(HttpRequestPoller<?> poller) {
        // The poller stops first; the service then cancels its tick and calls
        // onCheckOrderStatusTimerDisabled on its listener, which is this activity while bound.
        poller.removeUpdates();
        if (mTaxiService != null) {
            mTaxiService.removeCheckOrderStatusUpdates();
        }
    }

    /**
     * No order: the status goes back to UNKNOWN and the map forgets the order.
     */
    protected void setDefaultOrderState() {
        // resetOrderStatus goes through setOrderStatus, so onOrderStatusChanged hears UNKNOWN if
        // the status changed or if UNKNOWN is an important status.
        AbstractApplication.getApp().resetOrderStatus();
        // The cast picks the setOrder overload that takes an Order; mMapFragment exists only after
        // initViewPager.
        mMapFragment.setOrder((Order) null);
    }

    /**
     * Shows the drivers found around the user again.
     */
    protected void onFindProfileUpdate() {
        // Needs initViewPager to have set mMapFragment.
        mMapFragment.displayMarkers();
    }

    protected void displayPhoneCallDialog(final String phone, String message) {
        displayConfirmationDialog(null, message, getString(R.string.cancel), getString(R.string.call), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call button dials the given number through DeviceUtil.
                        DeviceUtil.phoneCall(AbstractHomeActivity.this, phone);
                    }
                });
    }

    protected SimpleDialogFragment createSimpleDialog(String title, String message, View.OnClickListener onOk) {
        return SimpleDialogFragment.newInstance(title, message, getString(android.R.string.ok), null, onOk, null);
    }

    /**
     * Keeps one dialog until the screen can show it.
     */
    protected static final class DialogManager {
        private BaseDialog mPendingDialog;
        private String mPendingTag;

        public void setPendingDialog(BaseDialog dialog, String tag) {
            // A later call replaces a dialog not yet shown, so only the latest one survives until
            // showDialog.
            mPendingDialog = dialog;
            mPendingTag = tag;
        }

        public void showDialog(FragmentManager fm) {
            if (mPendingDialog != null) {
                // showAllowingStateLoss lets the dialog go up even if the state was already saved;
                // clearing the field keeps the next onResume from showing it again.
                mPendingDialog.showAllowingStateLoss(fm, mPendingTag);
                mPendingDialog = null;
            }
        }
    }
}
