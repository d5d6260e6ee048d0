/*
 * Follows an order from the home screen through its life. A reservation opens the confirm screen
 * with the driver, cost, distance and time. Accepting moves the app's order status to AGREE and
 * then to IN_PROGRESS as driver events arrive. Cancelling from the waiting dialog or the confirm
 * screen, a rejection, an expired reservation, or an order already open on the server each end
 * with no order. An accepted order is restored after signing in again. Server-side events are
 * posted as JSON, and orderId is a shared field that is refreshed after each new order.
 */
package com.veldazo.client;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;
import com.veldazo.client.activities.LoginActivity;

import org.junit.Test;


import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    @Test
    public void anOrderIsReservedAcceptedAndFollowedToTheDriversArrival() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        // The reserve message names the current order; the confirm screen that comes back shows
        // the reserving driver's name first.
        final ConfirmOrderActivity confirm = reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}");
        assertTrue(text(confirm, R.id.confirm_order_car_driver_info).startsWith("Ivan Petrov, "));
        final double km = metres(53.902534, 27.561807, 53.927, 27.5865) / 1000;
        // The expected cost is 3.0 plus 0.9 per kilometre, rounded to cents and printed with two
        // decimals; for 3.2 km that is 3.0 + 2.88 = 5.88, shown as "5.88 BYN".
        assertEquals(String.format("%.2f BYN", Math.round((3.0 + 0.9 * km) * 100) / 100.0), text(confirm, R.id.confirm_order_approximate_cost_value));
        // The distance field holds kilometres as a plain number, compared to within 1e-6.
        assertEquals(km, Double.parseDouble(text(confirm, R.id.confirm_order_approximate_dist_value)), 1e-6);
        assertEquals("2 min", text(confirm, R.id.confirm_order_approximate_time_value));

        choose(home, confirm, R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.order_approved)));
        // Both the AGREE status and a driver marker on the map are required before the test goes
        // on to driver events.
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.AGREE && driverMarker(home));

        driver(orderId, "offline");
        // An offline-driver event shows a dialog whose positive button starts a dial intent to the
        // driver's phone.
        nextCheck(() -> dialogs(home).contains(home.getString(R.string.err_driver_offline)));
        answer(home, home.getString(R.string.err_driver_offline), DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:+375291234501", shadowOf(home).getNextStartedActivity().getDataString());

        driver(orderId, "arrive");
        nextCheck(() -> dialogs(home).contains(home.getString(R.string.driver_arrived)));
        driver(orderId, "start");
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.IN_PROGRESS);
        // While the order is in progress, the status button reads preview_order.
        assertEquals(home.getString(R.string.preview_order), text(home, R.id.home_map_fragment__order_status));
        assertTrue(driverMarker(home));
    }

    /**
     * No order means the app status is UNKNOWN and the status button offers create_order again.
     */
    static void assertNoOrder(ClientHomeActivity home) {
        assertEquals(OrderStatus.UNKNOWN, AbstractApplication.getApp().getOrderStatus());
        assertEquals(home.getString(R.string.create_order), text(home, R.id.home_map_fragment__order_status));
    }

    @Test
    public void cancellingFromTheWaitingDialogOrTheConfirmScreenOrARejectionEndsTheOrder() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        // The waiting dialog is the SimpleDialogFragment tagged "BaseFragmentActivity.PROGRESS",
        // and its negative button cancels the order.
        final SimpleDialogFragment waiting = (SimpleDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("BaseFragmentActivity.PROGRESS");
        ((AlertDialog) waiting.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The server records status "7" for the cancelled order, and the app's status turns
        // UNKNOWN afterwards, so both are awaited.
        waitFor(() -> "7".equals(server.order(orderId).get("status").getAsString()));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);
        assertNoOrder(home);

        order(home);
        // order places a new order, so orderId must be read again before it is used in the reserve
        // message.
        orderId = server.latestOrderId(PHONE);
        choose(home, reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}"), R.id.confirm_order_cancel);
        waitFor(() -> "7".equals(server.order(orderId).get("status").getAsString()));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);
        assertNoOrder(home);

        order(home);
        orderId = server.latestOrderId(PHONE);
        // A rejection with reason 1 is shown as the reason template filled with
        // reason_no_free_cars.
        post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"reject\",\"reason\":1}");
        nextCheck(() -> dialogs(home).contains(String.format(home.getString(R.string.order_was_canceled_due_to_reason),
                home.getString(R.string.reason_no_free_cars))));
        assertNoOrder(home);
    }

    @Test
    public void creatingOverAnOpenOrderAndAcceptingTooLateOrAfterARejectionAreRefused() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        // An order created directly on the server for this ticket makes the app's own create
        // refused with err_last_order_has_not_been_completed, and the app takes on SUBMITTED.
        post("CreateOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString()
                + "\"},\"from\":{\"position\":{\"latitude\":53.9,\"longitude\":27.56}}}");
        home.findViewById(R.id.home_map_fragment__order_status).performClick();
        waitFor(() -> dialogs(home).contains(home.getString(R.string.err_last_order_has_not_been_completed)));
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.SUBMITTED);
        // Cancelling that order on the server brings the status back to UNKNOWN before the next
        // case.
        post("CancelOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString() + "\"}}");
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);

        order(home);
        orderId = server.latestOrderId(PHONE);
        // With validSecs set to 0, the reservation has expired before the accept, so
        // err_order_time_expired is shown and no order remains.
        choose(home, reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\",\"validSecs\":0}"),
                R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.err_order_time_expired)));
        assertNoOrder(home);

        order(home);
        orderId = server.latestOrderId(PHONE);
        final ConfirmOrderActivity confirm = reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}");
        // The rejection is posted after the confirm screen opens but before the accept, so the
        // accept meets an already rejected order and order_cancel is shown.
        post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"reject\",\"reason\":2}");
        choose(home, confirm, R.id.confirm_order_accept);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.order_cancel)));
        assertNoOrder(home);
    }

    @Test
    public void anOrderInProgressHandedOverAtSignInIsRestored() throws Exception {
        final ClientHomeActivity first = homeWithOrder();
        // The order is reserved and approved on the server, and the first home is finished, so the
        // restored state can come only through the new sign-in.
        driver(orderId, "reserve");
        post("ApproveOrder", "{\"token\":{\"ticket\":\"" + server.account(PHONE).get("ticket").getAsString() + "\"}}");
        first.finish();

        final LoginActivity login = openLogin().get();
        waitFor(() -> login.isFinishing());
        // The home started by the login screen picks up the active order and shows
        // active_order_exist, the destination and the preview label.
        final ClientHomeActivity home = openHome(shadowOf(login).getNextStartedActivity()).get();
        waitFor(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.AGREE && driverMarker(home));
        assertTrue(dialogs(home).contains(home.getString(R.string.active_order_exist)));
        assertEquals("Minsk, Surganova Street 43", field(home, R.id.place_address_where));
        assertEquals(home.getString(R.string.preview_order), text(home, R.id.home_map_fragment__order_status));
    }
}
