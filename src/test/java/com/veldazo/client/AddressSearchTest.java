/*
 * Robolectric tests of the address search, driving home and the address screen through the AppTest
 * helpers against the server reset before each test: a found street with its entrance, the hint
 * and no-address messages, backing out before any fix, and a street row that falls back to its
 * description.
 */
package com.veldazo.client;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldazo.client.activities.AddressNewEditActivity;
import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.adapters.AutocompleteStreetAdapter;
import com.veldazo.client.entities.Street;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import taxi.gps.client.core.widget.TextInput;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddressSearchTest extends AppTest {

    @Test
    public void aFoundAddressWithItsEntranceGoesBackToTheHomeField() throws Exception {
        // homeWithFix returns only once the start field holds an address, so the destination
        // search runs with a known start.
        final ClientHomeActivity home = homeWithFix();
        final AddressNewEditActivity screen = searchAddress(home, R.id.place_address_where, "Minsk, Surganova");
        assertEquals(1, ((android.widget.ListView) screen.findViewById(R.id.new_edit_address__listview)).getAdapter().getCount());
        // The mask keeps only the class bits, so flags such as capitalisation on the street field
        // do not change the result.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextInput) screen.findViewById(R.id.edit_address__street)).getEditText().getInputType() & InputType.TYPE_MASK_CLASS);

        // The expected text shows entrance "3" appended after the picked street.
        pickFirst(home, screen, "3");
        assertEquals("Minsk, Surganova Street 43, Entrance 3", field(home, R.id.place_address_where));
        assertEquals("Minsk, Lenina Street 10", field(home, R.id.place_address_from));
        // A tolerance of 1e-4 degrees is about 11 m of latitude (111195 m per degree).
        assertEquals(53.927, map(home).getMapCenter().getLatitude(), 1e-4);
    }

    @Test
    public void aShortTextShowsTheHintAndAnUnknownOneTheNoAddressMessage() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        final AddressNewEditActivity screen = searchAddress(home, R.id.place_address_where, "Lena");
        final TextView empty = (TextView) screen.findViewById(R.id.new_edit_address__listview_empty);
        // Before a search has run, the empty view shows the input hint, not the no-address text.
        assertEquals(screen.getString(R.string.address_input_hint), empty.getText().toString());

        type(screen, R.id.edit_address__street, "Minsk, Baker Street");
        // The reply comes from another thread, so waitFor idles the main looper until the empty
        // view's text changes.
        waitFor(() -> screen.getString(R.string.no_address_selected).equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.new_edit_address__select_address).getVisibility());
    }

    /**
     * Robolectric does not deliver activity results by itself, so the screen's code and intent go
     * to home by hand, then the looper is drained.
     */
    static void leave(ClientHomeActivity home, AddressNewEditActivity screen) {
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void beforeTheFirstFixLeavingTheAddressScreensKeepsHomeWithoutAStart() throws Exception {
        // No fix is simulated here, so the start field has no address when the screens open.
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        home.findViewById(R.id.place_address_from).performClick();
        final AddressNewEditActivity from = Robolectric.buildActivity(AddressNewEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Each screen must be left and its result handed to home before the next field is clicked.
        from.onBackPressed();
        leave(home, from);
        home.findViewById(R.id.place_address_where).performClick();
        final AddressNewEditActivity where = Robolectric.buildActivity(AddressNewEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        where.onBackPressed();
        leave(home, where);
        assertEquals("", field(home, R.id.place_address_from));
        assertEquals("", field(home, R.id.place_address_where));
    }

    @Test
    public void aStreetTheAnalyzerCannotSplitShowsItsDescription() {
        // Seven one-letter terms, a case the test name says the analyzer cannot split.
        final Street street = new Gson().fromJson("{\"description\":\"Surganova Street 43\",\"terms\":[{\"value\":\"a\"},"
                + "{\"value\":\"b\"},{\"value\":\"c\"},{\"value\":\"d\"},{\"value\":\"e\"},{\"value\":\"f\"},{\"value\":\"g\"}]}", Street.class);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getView with no recycled view and a bare parent inflates a fresh row.
        final View row = new AutocompleteStreetAdapter(Collections.singletonList(street), activity).getView(0, null, new FrameLayout(activity));
        assertEquals("Surganova Street 43", ((TextView) row.findViewById(R.id.item_street__first)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_street__second).getVisibility());
    }
}
