/*
 * Base class of the Robolectric tests; its static helpers drive the app only through its screens,
 * its bound service and HTTP to TaxiStubServer, idling the main looper so posted work runs. The
 * flows build on one another: signIn feeds openHome, homeWithFix adds a GPS fix, searchAddress and
 * pickFirst set the destination, order places it, and reserved and choose play the driver's
 * reservation and the user's answer. Per-test state is the server field and orderId, which
 * homeWithOrder fills; startServer runs before each test because the account ticket, saved
 * position and broadcast manager outlive a test in the process.
 */
package com.veldazo.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldazo.client.activities.AddressNewEditActivity;
import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;
import com.veldazo.client.activities.LoginActivity;
import com.veldazo.client.data.ClientAccountData;
import com.veldazo.client.fragments.EntranceDialog;
import com.veldazo.client.services.ClientTaxiService;
import com.veldazo.stub.TaxiStubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;
import taxi.gps.client.core.widget.TextInput;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, emptied before each test and started before any app
 * class reads its URL settings; waiting for replies; signing in through the app's own screens; the
 * driver's side of an order; and reading the dialogs a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The phone every flow signs in with; homeWithOrder looks the latest order up on the server by
     * it.
     */
    static final String PHONE = "+375290000001";

    protected TaxiStubServer server;

    @Before
    public void startServer() {
        // reset follows start in every test, so each test begins from the server's reset state.
        server = TaxiStubServer.start();
        server.reset();
        // These static holders outlive a test, so the ticket and position are cleared and each
        // test signs in and waits for its own fix.
        ClientAccountData.getInstance().setTicket(null);
        AbstractApplication.setCurrentUserPosition(null);
        // The library keeps one instance for the process, bound to the first test's looper.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Runs the main looper until the condition holds; replies come from other threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline is 10 s of wall time. Each pass idles, checks, then sleeps 20 ms so other
        // threads can reply; once the deadline has passed, a false condition fails the assertion
        // instead of looping.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static ActivityController<LoginActivity> openLogin() {
        // A launcher MAIN intent naming LoginActivity, so the screen starts as from the launcher;
        // setup takes it through creation to visible.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup();
    }

    /**
     * setText on the inner EditText fires the field's text watchers as typing would, without key
     * events.
     */
    static void type(Activity activity, int textInputId, String text) {
        ((TextInput) activity.findViewById(textInputId)).getEditText().setText(text);
    }

    /**
     * Signs in with the phone through the sign-in form; returns the intent that opens home.
     */
    static Intent signIn(String phone) throws Exception {
        final LoginActivity login = openLogin().get();
        type(login, R.id.promo_code__phone, phone);
        login.findViewById(R.id.promo_code__sign_in).performClick();
        // Sign-in is done when the login screen finishes; the activity it started last is home's
        // intent.
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Opens the screen the intent names, with the taxi service bound as the system would bind it.
     */
    static ActivityController<ClientHomeActivity> openHome(Intent intent) {
        // The service is created by hand and its binder registered for its component, so a
        // bindService to ClientTaxiService receives this instance; this has to come before the
        // activity is built.
        final ClientTaxiService service = Robolectric.buildService(ClientTaxiService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ClientTaxiService.class), service.onBind(intent));
        final ActivityController<ClientHomeActivity> home = Robolectric.buildActivity(ClientHomeActivity.class, intent).setup();
        // Drains what home posted while starting, such as the service connection callback.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * The messages of the dialogs the screen shows once the main looper is idle, oldest first.
     */
    static List<String> dialogs(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit, so dialogs just shown are
        // included.
        shadowOf(getMainLooper()).idle();
        final List<String> texts = new ArrayList<String>();
        final FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Only SimpleDialogFragments whose dialog exists and is showing count; dismissed ones
            // are skipped.
            if (f instanceof SimpleDialogFragment && ((SimpleDialogFragment) f).getDialog() != null
                    && ((SimpleDialogFragment) f).getDialog().isShowing()) {
                texts.add(String.valueOf(((TextView) ((SimpleDialogFragment) f).getDialog()
                        .findViewById(android.R.id.message)).getText()));
            }
        }
        return texts;
    }

    /**
     * Posts JSON to the stand-in server as another party (a driver's app) would.
     */
    static JsonObject post(String path, String json) throws Exception {
        final HttpURLConnection conn = (HttpURLConnection) new URL(HttpRequest.SERVER_URL + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        final OutputStream out = conn.getOutputStream();
        // The body is UTF-8; getInputStream throws on an HTTP error status, which fails the test.
        out.write(json.getBytes("UTF-8"));
        out.close();
        final InputStream in = conn.getInputStream();
        final JsonObject reply = JsonParser.parseString(HttpRequest.readInputStreamAsString(in)).getAsJsonObject();
        in.close();
        return reply;
    }

    static JsonObject driver(int orderId, String action) throws Exception {
        // The body is built by concatenation: orderId 7 with "reserve" gives
        // {"orderId":7,"action":"reserve"}.
        return post("Driver", "{\"orderId\":" + orderId + ",\"action\":\"" + action + "\"}");
    }

    /**
     * A fix from the device's GPS, the provider Robolectric has on.
     */
    static void fix(double lat, double lon) {
        final Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        // Wall time and elapsed realtime are both set to now so the fix counts as current.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    static String field(ClientHomeActivity home, int id) {
        // The id names a compound field on home; its text lives in the inner value view.
        return String.valueOf(((TextView) home.findViewById(id).findViewById(taxi.gps.client.core.R.id.hint_value_view__value)).getText());
    }

    static int markers(ClientHomeActivity home) {
        // Size of the first ItemizedIconOverlay; -1 means the map has no such overlay, unlike 0
        // for an empty one.
        for (Overlay o : map(home).getOverlays()) {
            if (o instanceof ItemizedIconOverlay) {
                return ((ItemizedIconOverlay<?>) o).size();
            }
        }
        return -1;
    }

    static MapView map(ClientHomeActivity home) {
        return (MapView) home.findViewById(R.id.home_map_fragment__map);
    }

    /**
     * A finger's tap on the map at that point, or dy pixels below it (a marker stands above its
     * point).
     */
    static void tap(ClientHomeActivity home, double lat, double lon, int dy) {
        final MapView map = map(home);
        // Projected with the map's current projection, so the result depends on the map's present
        // centre, zoom and layout.
        final Point p = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
        p.y += dy;
        // Down and up at the same pixel, 40 ms apart, make a tap rather than a drag; idleFor then
        // runs anything the map posted for up to 1 s.
        final long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Home after sign-in with the first fix 40 m from the centre, next to Lenina Street 10.
     */
    static ClientHomeActivity homeWithFix() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        fix(53.902534, 27.561807);
        // Any text in the start field means home has turned the fix into an address.
        waitFor(() -> field(home, R.id.place_address_from).length() > 0);
        return home;
    }

    /**
     * The address screen the field opens, its text typed; it waits for the geocoder's answer.
     */
    static AddressNewEditActivity searchAddress(ClientHomeActivity home, int fieldId, String text) throws Exception {
        // Robolectric only records the started activity, so the address screen is built from that
        // recorded intent.
        home.findViewById(fieldId).performClick();
        final Intent intent = shadowOf(home).getNextStartedActivity();
        final AddressNewEditActivity screen = Robolectric.buildActivity(AddressNewEditActivity.class, intent).setup().get();
        type(screen, R.id.edit_address__street, text);
        // Done once the progress view is no longer visible.
        waitFor(() -> screen.findViewById(R.id.new_edit_address__progress).getVisibility() != View.VISIBLE);
        return screen;
    }

    /**
     * Picks the first suggestion, enters the entrance and hands the result back to home.
     */
    static void pickFirst(ClientHomeActivity home, AddressNewEditActivity screen, String entrance) {
        final ListView list = (ListView) screen.findViewById(R.id.new_edit_address__listview);
        // Without a measure and layout the list has no child rows and getChildAt(0) is null, so it
        // is laid out at 320×400 px by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Confirming shows EntranceDialog; idling commits its fragment so findFragmentByTag finds
        // it.
        screen.findViewById(R.id.new_edit_address__select_address).performClick();
        shadowOf(getMainLooper()).idle();
        final Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(EntranceDialog.TAG)).getDialog();
        ((TextInput) dialog.findViewById(R.id.dialog_entrance__edit)).getEditText().setText(entrance);
        dialog.findViewById(R.id.dialog_entrance__btn).performClick();
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Great-circle metres, as the server measures a route.
     */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        // Haversine on a 6371000 m sphere: h is the squared half-chord and 2·R·asin(√h) the arc;
        // one degree of latitude gives about 111195 m.
        final double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Filled by homeWithOrder and used by homeWithAcceptedOrder for the driver's reservation; 0
     * until then.
     */
    protected int orderId;

    /**
     * Taps the order button and waits for the waiting dialog with the count of cars.
     */
    static void order(ClientHomeActivity home) throws Exception {
        home.findViewById(R.id.home_map_fragment__order_status).performClick();
        // The dialogs are joined by toString, so the wait ends when any showing dialog contains
        // wait_for_car_find_cars followed by the digit 3.
        waitFor(() -> dialogs(home).toString().contains(home.getString(R.string.wait_for_car_find_cars) + 3));
    }

    /**
     * Lets the service's next order check run and waits for its answer.
     */
    static void nextCheck(Callable<Boolean> until) throws Exception {
        // Advancing the main looper clock 5 s runs tasks posted with up to that delay, so the
        // service's next check must be scheduled within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(until);
    }

    static ConfirmOrderActivity reserved(ClientHomeActivity home, String reserveJson) throws Exception {
        // The client only learns of the reservation at its next check, which starts the confirm
        // screen from home.
        post("Driver", reserveJson);
        nextCheck(() -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
    }

    static void choose(ClientHomeActivity home, ConfirmOrderActivity confirm, int buttonId) {
        // The click sets the confirm screen's result, which is handed to home by hand as in
        // pickFirst.
        confirm.findViewById(buttonId).performClick();
        shadowOf(home).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    ClientHomeActivity homeWithOrder() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        // An empty entrance is entered; the order's id is then read from the server for later
        // driver calls.
        pickFirst(home, searchAddress(home, R.id.place_address_where, "Minsk, Surganova"), "");
        order(home);
        orderId = server.latestOrderId(PHONE);
        return home;
    }

    static boolean driverMarker(ClientHomeActivity home) {
        // Returns at the first overlay holding the ProfileOverlayItem with profile id 101: true
        // only if that overlay has exactly two markers; false when no such item is found.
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

    /**
     * Presses a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the shown dialog with that
     * message.
     */
    static void answer(FragmentActivity activity, String message, int which) {
        // Unlike dialogs, showing is not checked: the first dialog with exactly that message is
        // pressed, and with no match an AssertionError names the message.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleDialogFragment && ((SimpleDialogFragment) f).getDialog() != null
                    && message.equals(String.valueOf(((TextView) ((SimpleDialogFragment) f).getDialog().findViewById(android.R.id.message)).getText()))) {
                ((AlertDialog) ((SimpleDialogFragment) f).getDialog()).getButton(which).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog: " + message);
    }

    /**
     * An order the driver has reserved and the user accepted.
     */
    ClientHomeActivity homeWithAcceptedOrder() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        // reserved posts the reservation and opens the confirm screen; its accept button answers
        // it.
        choose(home, reserved(home, "{\"orderId\":" + orderId + ",\"action\":\"reserve\"}"), R.id.confirm_order_accept);
        // Ready when the app's status is AGREE and the driver's marker shares the overlay with one
        // other marker.
        nextCheck(() -> AbstractApplication.getApp().getOrderStatus() == OrderStatus.AGREE && driverMarker(home));
        return home;
    }
}
