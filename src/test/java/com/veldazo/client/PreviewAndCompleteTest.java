/*
 * Covers an accepted order's preview screen and the completion flow. The preview shows the
 * addresses, driver, phone and car photo, plus a map with three markers; it dials the driver and
 * can cancel the order. After arrive, start and complete events, the cost screen opens with the
 * server's cost, and feedback is either sent or skipped on the way back. Each screen's result is
 * handed to home by hand, so home reacts as it would to a real result.
 */
package com.veldazo.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.CompleteOrderActivity;
import com.veldazo.client.activities.PreviewOrderActivity;
import com.veldazo.client.fragments.CostOrderFragment;
import com.veldazo.client.fragments.FeedbackOrderFragment;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.enums.OrderStatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PreviewAndCompleteTest extends AppTest {

    /**
     * Each preview row is a hint-value view, and this reads the value TextView inside it.
     */
    static String row(PreviewOrderActivity preview, int id) {
        return text(preview.findViewById(id), taxi.gps.client.core.R.id.hint_value_view__value);
    }

    /**
     * Takes a parent View rather than an activity, so both rows and the decor view can be
     * searched.
     */
    static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void thePreviewShowsTheOrderAndItsMapAndCancelsIt() throws Exception {
        final ClientHomeActivity home = homeWithAcceptedOrder();
        home.findViewById(R.id.home_map_fragment__order_status).performClick();
        final Intent intent = shadowOf(home).getNextStartedActivity();
        final PreviewOrderActivity preview = Robolectric.buildActivity(PreviewOrderActivity.class, intent).setup().get();

        assertEquals("Minsk, Lenina Street 10", row(preview, R.id.preview_order_from));
        assertEquals("Minsk, Surganova Street 43", row(preview, R.id.preview_order_where));
        assertEquals("Ivan Petrov", row(preview, R.id.preview_order_driver));
        assertEquals("+375291234501", row(preview, R.id.preview_order_phone));
        // The car photo is loaded over HTTP, so the test waits until it is a BitmapDrawable.
        final ImageView carPhoto = (ImageView) preview.findViewById(R.id.preview_order_car).findViewById(taxi.gps.client.core.R.id.hint_value_view__image);
        waitFor(() -> carPhoto.getDrawable() instanceof BitmapDrawable);
        // The preview's map is the first child of its container, and the first overlay on that map
        // must be an ItemizedIconOverlay holding three items.
        assertEquals(3, ((ItemizedIconOverlay<?>) ((MapView) ((android.view.ViewGroup) preview.findViewById(R.id.preview_order__map_container)).getChildAt(0)).getOverlays().get(0)).size());

        preview.findViewById(R.id.preview_order_phone).performClick();
        assertEquals("tel:+375291234501", shadowOf(preview).getNextStartedActivity().getDataString());

        preview.findViewById(R.id.preview_oder__cancel_btn).performClick();
        // Cancelling asks dlg__cancel_order first; confirming sets the preview's result, and once
        // home receives it the server's status becomes "7" and the app's status turns UNKNOWN.
        answer(preview, preview.getString(R.string.dlg__cancel_order), DialogInterface.BUTTON_POSITIVE);
        shadowOf(home).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        waitFor(() -> "7".equals(server.order(orderId).get("status").getAsString())
                && AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN);
    }

    /**
     * The driver arrives, drives and completes the order; the cost screen opens.
     */
    CompleteOrderActivity completed(ClientHomeActivity home) throws Exception {
        // Events are sent in order: arrive, then start, then complete with a cost of 12.3; home
        // then starts CompleteOrderActivity by itself.
        driver(orderId, "arrive");
        driver(orderId, "start");
        post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"complete\",\"cost\":12.3}");
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        nextCheck(() -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CompleteOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CompleteOrderActivity.class, intent).setup().get();
    }

    @Test
    public void theCostScreenShowsTheServersCostAndSendsTheFeedback() throws Exception {
        final ClientHomeActivity home = homeWithAcceptedOrder();
        final CompleteOrderActivity complete = completed(home);
        // The cost is read through the decor view and must be 12.3 formatted with two decimals as
        // "12.30 BYN".
        assertEquals("12.30 BYN", text(complete.getWindow().getDecorView(), R.id.complete_order_cost));

        complete.findViewById(R.id.complete_order_leave_feedback).performClick();
        // Idling commits the fragment change, so the feedback input exists before it is typed
        // into.
        shadowOf(getMainLooper()).idle();
        type(complete, R.id.fragment_feedback_input, "A smooth ride");
        complete.findViewById(R.id.fragment_feedback_send_btn).performClick();
        // The completion screen's own starting intent serves as the request that home matches its
        // result against.
        shadowOf(home).receiveResult(complete.getIntent(), shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        waitFor(() -> dialogs(home).contains(home.getString(R.string.feedback_sent)));
        assertEquals("A smooth ride", server.order(orderId).get("feedback").getAsString());
        // Sending feedback also ends the order, leaving the status UNKNOWN.
        assertEquals(OrderStatus.UNKNOWN, AbstractApplication.getApp().getOrderStatus());
    }

    @Test
    public void backFromFeedbackReturnsToTheCostAndBackThereAsksBeforeClosing() throws Exception {
        final ClientHomeActivity home = homeWithAcceptedOrder();
        final CompleteOrderActivity complete = completed(home);
        complete.findViewById(R.id.complete_order_leave_feedback).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(complete.getSupportFragmentManager().findFragmentByTag(FeedbackOrderFragment.TAG));

        // The first back pops the feedback fragment and returns to the cost fragment; only the
        // second back asks msg_close_completed_order.
        complete.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNotNull(complete.getSupportFragmentManager().findFragmentByTag(CostOrderFragment.TAG));
        complete.onBackPressed();
        answer(complete, complete.getString(R.string.msg_close_completed_order), DialogInterface.BUTTON_POSITIVE);
        shadowOf(home).receiveResult(complete.getIntent(), shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        waitFor(() -> dialogs(home).contains(home.getString(R.string.client_order_completed)));
        // Closing without feedback leaves the server's feedback as an empty string.
        assertEquals("", server.order(orderId).get("feedback").getAsString());
    }
}
