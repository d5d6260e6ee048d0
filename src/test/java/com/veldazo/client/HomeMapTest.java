/*
 * Covers the home map screen. It checks the current fix and its looked-up address, the markers,
 * and map taps that either set a new pick-up address or open a driver's confirm screen and lead to
 * an order for that driver. It also covers the fall-back to the city centre when no fix arrives,
 * the my-location icon after a drag, the exit question on back, and keeping the city and ticket
 * when home is recreated. Results that come later, from the server or the main looper, are awaited
 * before they are asserted.
 */
package com.veldazo.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;
import com.veldazo.client.data.ClientAccountData;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMapTest extends AppTest {

    @Test
    public void homeShowsTheFixWithItsAddressTheDriversAndTakesMapTaps() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        assertEquals("Minsk, Lenina Street 10", field(home, R.id.place_address_from));
        assertEquals(7, markers(home));

        // A tap on a point with a known address replaces the pick-up field once the reply arrives.
        tap(home, 53.8988, 27.5585, 0);
        waitFor(() -> field(home, R.id.place_address_from).contains("Karla Marksa"));
        assertEquals("Minsk, Karla Marksa Street 21", field(home, R.id.place_address_from));

        // The server has no address for this point, so the tap gives err_address_not_found instead
        // of changing the field.
        tap(home, 53.9005, 27.5660, 0);
        waitFor(() -> dialogs(home).contains(home.getString(R.string.err_address_not_found)));

        // Centring the map on the point first, then tapping there, hits the marker of driver 101
        // and starts ConfirmOrderActivity with that driver's profile as an extra.
        map(home).getController().setCenter(new GeoPoint(53.908, 27.565));
        tap(home, 53.908, 27.565, -8);
        final Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(101, ((Profile) confirm.getSerializableExtra(ConfirmOrderActivity.EXTRA_DRIVER)).getId());

        final ConfirmOrderActivity driverScreen = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        driverScreen.findViewById(R.id.confirm_order_create_order).performClick();
        // Robolectric does not deliver activity results on its own, so the confirm screen's result
        // is handed to home by hand; home then creates the order.
        shadowOf(home).receiveResult(confirm, shadowOf(driverScreen).getResultCode(), shadowOf(driverScreen).getResultIntent());
        // The order is created asynchronously, so the test waits for the server to record one for
        // PHONE before checking that it names driver 101.
        waitFor(() -> server.latestOrderId(PHONE) != null);
        assertEquals(101, server.order(server.latestOrderId(PHONE)).getAsJsonObject("taxist").get("id").getAsInt());
    }

    @Test
    public void withoutAFixTheAppSaysSoAndFallsBackToTheCityCentre() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        // Advancing the main looper by 12 seconds runs out the wait for a fix; the no-coordinate
        // dialog then shows and the centre's address is filled in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        waitFor(() -> field(home, R.id.place_address_from).length() > 0);
        assertEquals(Arrays.asList(home.getString(R.string.err__no_coordinate_received)), dialogs(home));
        assertEquals("Minsk, Lenina Street 10", field(home, R.id.place_address_from));
        // The map centre must be the city centre, to within 1e-4 degrees of latitude.
        assertEquals(53.902174, map(home).getMapCenter().getLatitude(), 1e-4);
    }

    @Test
    public void aDragShowsTheMyLocationIconWhichAsksForAFreshFixAndBackAsksBeforeLeaving() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        final View icon = home.findViewById(R.id.home_map_fragment__my_location_icon);
        final long t = SystemClock.uptimeMillis();
        // A down event followed 20 ms later by a move of 60 by 40 pixels counts as a drag, which
        // reveals the my-location icon.
        map(home).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map(home).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 140, 0));
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        // Clicking the icon shows a progress dialog; the new fix then clears it and updates the
        // address.
        assertEquals(Arrays.asList(home.getString(R.string.dlg_prgr__detect_location)), dialogs(home));
        fix(53.8988, 27.5585);
        waitFor(() -> field(home, R.id.place_address_from).contains("Karla Marksa") && dialogs(home).isEmpty());

        home.onBackPressed();
        // Back does not leave at once; only confirming exit_question finishes the activity.
        answer(home, home.getString(R.string.exit_question), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theCityAndTheTicketSurviveARecreationOfHome() throws Exception {
        final ActivityController<ClientHomeActivity> controller = openHome(signIn(PHONE));
        final String ticket = ClientAccountData.getInstance().getTicket().getTicket();
        // recreate destroys and rebuilds the activity; the city and the ticket are read back from
        // the application and account singletons and must be unchanged, and a later fix must still
        // reach the new instance.
        controller.recreate();
        assertEquals("Minsk", AbstractApplication.getApp().getCity().getName());
        assertEquals(ticket, ClientAccountData.getInstance().getTicket().getTicket());
        fix(53.8988, 27.5585);
        waitFor(() -> field(controller.get(), R.id.place_address_from).contains("Karla Marksa"));
    }
}
