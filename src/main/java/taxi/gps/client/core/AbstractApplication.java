package taxi.gps.client.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Holds what the whole app shares: the session's city, the current order status and the user's
 * last known position. The home activity registers a listener to hear of order status changes.
 */
public abstract class AbstractApplication extends Application {

    /**
     * Told of every order status change; the home activity sets it while it exists.
     */
    public interface OnOrderStatusChangeListener {
        void onOrderStatusChanged(OrderStatus status);
    }

    private static AbstractApplication sApp;
    private static Position sCurrentUserPosition;

    private City mCity;
    private OrderStatus mOrderStatus = OrderStatus.UNKNOWN;
    private OnOrderStatusChangeListener mOrderStatusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    public static AbstractApplication getApp() {
        return sApp;
    }

    public abstract Ticket getTicket();

    public abstract void clear();

    public abstract boolean isProfileFilledIn();

    /**
     * A change to one of these statuses is announced to the listener even when the status is the
     * same as before, so the screen shows it again.
     */
    protected abstract List<OrderStatus> getImportantStatuses();

    /**
     * Forgets the session's city and order status; the ticket and the profile stay.
     */
    protected void clearMainData() {
        mCity = null;
        mOrderStatus = OrderStatus.UNKNOWN;
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public OrderStatus getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(OrderStatus status) {
        final boolean changed = mOrderStatus != status;
        mOrderStatus = status;
        if (mOrderStatusListener != null && (changed || getImportantStatuses().contains(status))) {
            mOrderStatusListener.onOrderStatusChanged(status);
        }
    }

    public void resetOrderStatus() {
        setOrderStatus(OrderStatus.UNKNOWN);
    }

    public void setOnOrderStatusChangeListener(OnOrderStatusChangeListener listener) {
        mOrderStatusListener = listener;
    }

    public static int getVersionCode() {
        try {
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The message's target runs on the main thread and hands msg.obj to the callback; the sender
     * sets obj and calls sendToTarget.
     */
    public static <T> Message buildUiMessage(final UICallback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                callback.onUiThread((T) msg.obj);
            }
        };
        return handler.obtainMessage();
    }

    public static Position getCurrentUserPosition() {
        return sCurrentUserPosition;
    }

    public static void setCurrentUserPosition(Position position) {
        sCurrentUserPosition = position;
    }
}
