package com.veldazo.client;

import android.view.View;
import android.widget.TextView;

import com.veldazo.client.activities.AddressNewEditActivity;
import com.veldazo.client.activities.ClientHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AddressSearchTest extends AppTest {

    @Test
    public void aFoundAddressWithItsEntranceGoesBackToTheHomeField() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        final AddressNewEditActivity screen = searchAddress(home, R.id.place_address_where, "Minsk, Surganova");
        assertEquals(1, ((android.widget.ListView) screen.findViewById(R.id.new_edit_address__listview)).getAdapter().getCount());

        pickFirst(home, screen, "3");
        assertEquals("Minsk, Surganova Street 43, Entrance 3", field(home, R.id.place_address_where));
        assertEquals("Minsk, Lenina Street 10", field(home, R.id.place_address_from));
        assertEquals(53.927, map(home).getMapCenter().getLatitude(), 1e-4);
    }

    @Test
    public void aShortTextShowsTheHintAndAnUnknownOneTheNoAddressMessage() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        final AddressNewEditActivity screen = searchAddress(home, R.id.place_address_where, "Lena");
        final TextView empty = (TextView) screen.findViewById(R.id.new_edit_address__listview_empty);
        assertEquals(screen.getString(R.string.address_input_hint), empty.getText().toString());

        type(screen, R.id.edit_address__street, "Minsk, Baker Street");
        waitFor(() -> screen.getString(R.string.no_address_selected).equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.new_edit_address__select_address).getVisibility());
    }
}
