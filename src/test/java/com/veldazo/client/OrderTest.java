package com.veldazo.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;
import com.veldazo.client.activities.LoginActivity;

import org.junit.Test;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;

import java.time.Duration;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    int orderId;

    /**
     * Taps the order button and waits for the waiting dialog with the count of cars.
     */
    static void order(ClientHomeActivity home) throws Exception {
        home.findViewById(R.id.home_map_fragment__order_status).performClick();
        waitFor(() -> dialogs(home).toString().contains(home.getString(R.string.wait_for_car_find_cars) + 3));
    }

    /**
     * Lets the service's next order check run and waits for its answer.
     */
    static void nextCheck(java.util.concurrent.Callable<Boolean> until) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(until);
    }

    static ConfirmOrderActivity reserved(ClientHomeActivity home, String reserveJson) throws Exception {
        post("Driver", reserveJson);
        nextCheck(() -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
    }

    static void choose(ClientHomeActivity home, ConfirmOrderActivity confirm, int buttonId) {
        confirm.findViewById(buttonId).performClick();
        shadowOf(home).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    ClientHomeActivity homeWithOrder() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        pickFirst(home, searchAddress(home, R.id.place_address_where, "Minsk, Surganova"), "");
        order(home);
        orderId = server.latestOrderId(PHONE);
        return home;
    }

    @Test
    public void anOrderIsReservedAcceptedAndFollowedToTheDriversArrival() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        final ConfirmOrderActivity confirm = reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}");
        assertTrue(text(confirm, R.id.confirm_order_car_driver_info).startsWith("Ivan Petrov, "));
        final double km = metres(53.902534, 27.561807, 53.927, 27.5865) / 1000;
        assertEquals(String.format("%.2f BYN", Math.round((3.0 + 0.9 * km) * 100) / 100.0), text(confirm, R.id.confirm_order_approximate_cost_value));
        assertEquals(km, Double.parseDouble(text(confirm, R.id.confirm_order_approximate_dist_value)), 1e-6);
        assertEquals("2 min", text(confirm, R.id.confirm_order_approximate_time_value));

        choose(home, confirm, R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.order_approved)));
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.AGREE && driverMarker(home));

        driver(orderId, "arrive");
        nextCheck(() -> dialogs(home).contains(home.getString(R.string.driver_arrived)));
        driver(orderId, "start");
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.IN_PROGRESS);
        assertEquals(home.getString(R.string.preview_order), text(home, R.id.home_map_fragment__order_status));
        assertTrue(driverMarker(home));
    }

    static boolean driverMarker(ClientHomeActivity home) {
        for (Overlay o : map(home).getOverlays()) {
            if (o instanceof ItemizedIconOverlay) {
                final ItemizedIconOverlay<?> markers = (ItemizedIconOverlay<?>) o;
                for (int i = 0; i < markers.size(); i++) {
                    if (markers.getItem(i) instanceof AbstractMapViewDisplayer.ProfileOverlayItem
                            && ((AbstractMapViewDisplayer.ProfileOverlayItem) markers.getItem(i)).getProfile().getId() == 101) {
                        return markers.size() == 2;
                    }
                }
            }
        }
        return false;
    }

    static void assertNoOrder(ClientHomeActivity home) {
        assertEquals(OrderStatus.UNKNOWN, AbstractApplication.getApp().getOrderStatus());
        assertEquals(home.getString(R.string.create_order), text(home, R.id.home_map_fragment__order_status));
    }

    @Test
    public void cancellingFromTheWaitingDialogOrTheConfirmScreenOrARejectionEndsTheOrder() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        final SimpleDialogFragment waiting = (SimpleDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("BaseFragmentActivity.PROGRESS");
        ((AlertDialog) waiting.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "7".equals(server.order(orderId).get("status").getAsString()));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);
        assertNoOrder(home);

        order(home);
        orderId = server.latestOrderId(PHONE);
        choose(home, reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}"), R.id.confirm_order_cancel);
        waitFor(() -> "7".equals(server.order(orderId).get("status").getAsString()));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);
        assertNoOrder(home);

        order(home);
        orderId = server.latestOrderId(PHONE);
        post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"reject\",\"reason\":1}");
        nextCheck(() -> dialogs(home).contains(String.format(home.getString(R.string.order_was_canceled_due_to_reason),
                home.getString(R.string.reason_no_free_cars))));
        assertNoOrder(home);
    }

    @Test
    public void creatingOverAnOpenOrderAndAcceptingTooLateOrAfterARejectionAreRefused() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        post("CreateOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString()
                + "\"},\"from\":{\"position\":{\"latitude\":53.9,\"longitude\":27.56}}}");
        home.findViewById(R.id.home_map_fragment__order_status).performClick();
        waitFor(() -> dialogs(home).contains(home.getString(R.string.err_last_order_has_not_been_completed)));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.SUBMITTED);
        post("CancelOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString() + "\"}}");
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);

        order(home);
        orderId = server.latestOrderId(PHONE);
        choose(home, reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\",\"validSecs\":0}"),
                R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.err_order_time_expired)));
        assertNoOrder(home);

        order(home);
        orderId = server.latestOrderId(PHONE);
        final ConfirmOrderActivity confirm = reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}");
        post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"reject\",\"reason\":2}");
        choose(home, confirm, R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.order_cancel)));
        assertNoOrder(home);
    }

    @Test
    public void anOrderInProgressHandedOverAtSignInIsRestored() throws Exception {
        final ClientHomeActivity first = homeWithOrder();
        driver(orderId, "reserve");
        post("ApproveOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString() + "\"}}");
        first.finish();

        final LoginActivity login = openLogin().get();
        waitFor(() -> login.isFinishing());
        final ClientHomeActivity home = openHome(shadowOf(login).getNextStartedActivity()).get();
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.AGREE && driverMarker(home));
        assertTrue(dialogs(home).contains(home.getString(R.string.active_order_exist)));
        assertEquals("Minsk, Surganova Street 43", field(home, R.id.place_address_where));
        assertEquals(home.getString(R.string.preview_order), text(home, R.id.home_map_fragment__order_status));
    }
}
