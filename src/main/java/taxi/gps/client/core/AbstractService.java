package taxi.gps.client.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

import taxi.gps.client.core.enums.OrderStatus;

/**
 * Bound by the home screen. It asks for location fixes, with a timeout for the first one, and runs
 * the periodic check of the current order while the order's status calls for it.
 */
public abstract class AbstractService extends Service {

    /**
     * What the bound screen hears from the service.
     */
    public interface OnServiceListener {
        void onLocationReceived(Location location);

        void onLocationTimeoutExpired(boolean notifyUser);

        void onOrderShouldBeChecked();

        void onCheckOrderStatusTimerDisabled();
    }

    public class TaxiBinder extends Binder {
        public AbstractService getService() {
            return AbstractService.this;
        }
    }

    private static final long CHECK_ORDER_PERIOD_MS = 5000;
    private static final long MIN_LOCATION_TIME_MS = 5000;

    protected boolean wasFirstCoordinateReceived;
    protected boolean isActivityBounded;
    /**
     * Whether a missing fix is to be told to the user; true until a fix arrives, and again after
     * forceUserNotification.
     */
    protected boolean notifyUser = true;
    protected OnServiceListener mListener;

    private final IBinder mBinder = new TaxiBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            wasFirstCoordinateReceived = true;
            notifyUser = false;
            mHandler.removeCallbacks(mLocationTimeout);
            // A client needs a fix only when it asks for one; a driver is followed all along.
            if (!isDriver()) {
                removeLocationUpdates();
            }
            if (mListener != null) {
                mListener.onLocationReceived(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mLocationTimeout = new Runnable() {
        @Override
        public void run() {
            onLocationTimeoutReceive();
        }
    };

    private final Runnable mCheckOrderTick = new Runnable() {
        @Override
        public void run() {
            if (getListOdersForCurentStatus().contains(AbstractApplication.getApp().getOrderStatus())) {
                if (mListener != null) {
                    mListener.onOrderShouldBeChecked();
                }
                mHandler.postDelayed(this, CHECK_ORDER_PERIOD_MS);
            } else {
                removeCheckOrderStatusUpdates();
            }
        }
    };

    protected abstract int defineLocationTimeoutInSecs();

    protected abstract boolean useOnlyGps();

    protected abstract boolean isDriver();

    /**
     * The order statuses under which the current order keeps being checked.
     */
    protected abstract List<OrderStatus> getListOdersForCurentStatus();

    protected abstract void onLocationTimeoutReceive();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        setListener(null);
        removeLocationUpdates();
        mHandler.removeCallbacks(mCheckOrderTick);
        return super.onUnbind(intent);
    }

    public void setListener(OnServiceListener listener) {
        mListener = listener;
        isActivityBounded = listener != null;
    }

    /**
     * Asks the enabled providers for fixes and starts the timeout of the first one. Returns false
     * when no provider is enabled; the timeout runs all the same.
     */
    public boolean requestLocationUpdates() {
        removeLocationUpdates();
        wasFirstCoordinateReceived = false;
        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if ((!useOnlyGps() || LocationManager.GPS_PROVIDER.equals(provider)) && lm.isProviderEnabled(provider)) {
                try {
                    lm.requestLocationUpdates(provider, MIN_LOCATION_TIME_MS, 0, mLocationListener, Looper.getMainLooper());
                    requested = true;
                } catch (SecurityException e) {
                    // no permission for this provider: the timeout reports the missing fix
                }
            }
        }
        mHandler.postDelayed(mLocationTimeout, defineLocationTimeoutInSecs() * 1000L);
        return requested;
    }

    protected void removeLocationUpdates() {
        mHandler.removeCallbacks(mLocationTimeout);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    public void forceUserNotification() {
        notifyUser = true;
    }

    /**
     * Checks the order now, whatever its status, and then every few seconds while its status is
     * one of getListOdersForCurentStatus.
     */
    public void requestCheckOrderStatusUpdates() {
        mHandler.removeCallbacks(mCheckOrderTick);
        if (mListener != null) {
            mListener.onOrderShouldBeChecked();
        }
        mHandler.postDelayed(mCheckOrderTick, CHECK_ORDER_PERIOD_MS);
    }

    public void removeCheckOrderStatusUpdates() {
        mHandler.removeCallbacks(mCheckOrderTick);
        if (mListener != null) {
            mListener.onCheckOrderStatusTimerDisabled();
        }
    }
}
