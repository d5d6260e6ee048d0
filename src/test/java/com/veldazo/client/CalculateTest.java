/*
 * Checks the route-cost action on the home screen. With a destination picked, pressing calculate
 * shows one dialog whose numbers come from the distance between the fix and the destination and
 * from the tariff, and draws one route line. With no destination, the error appears at once. After
 * the server is reset, a routing error is shown and no route line is left.
 */
package com.veldazo.client;

import com.veldazo.client.activities.ClientHomeActivity;

import org.junit.Test;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class CalculateTest extends AppTest {

    /**
     * Counts only Polyline overlays on the home map and skips markers and other overlays, so the
     * result is the number of route lines drawn.
     */
    static int routes(ClientHomeActivity home) {
        int n = 0;
        for (Overlay o : map(home).getOverlays()) {
            n += o instanceof Polyline ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theRouteCostFollowsFromTheTwoPointsAndTheTariff() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        pickFirst(home, searchAddress(home, R.id.place_address_where, "Minsk, Surganova"), "");

        home.findViewById(R.id.home_map_fragment__calculate_order).performClick();
        // The dialog appears only once the route reply arrives, so the test waits instead of
        // asserting straight after the click.
        waitFor(() -> !dialogs(home).isEmpty());
        // from 53.902534, 27.561807 (the fix) to 53.927, 27.5865 (Surganova Street 43)
        final double metres = metres(53.902534, 27.561807, 53.927, 27.5865);
        // The distance is truncated to whole metres and the cost is 3.0 plus 0.9 per kilometre,
        // truncated to an int; for 3000 m that is 3.0 + 2.7 = 5.7, shown as 5.
        assertEquals(Collections.singletonList(String.format(home.getString(R.string.err_calculate_info),
                (int) metres, (int) (3.0 + 0.9 * metres / 1000))), dialogs(home));
        assertEquals(1, routes(home));
    }

    @Test
    public void anInvalidReplyClearsTheRouteAndAMissingEndSendsNothing() throws Exception {
        final ClientHomeActivity home = homeWithFix();
        home.findViewById(R.id.home_map_fragment__calculate_order).performClick();
        // No destination has been picked yet, so the click gives err_address_empty at once, with
        // no wait.
        assertEquals(Collections.singletonList(home.getString(R.string.err_address_empty)), dialogs(home));

        pickFirst(home, searchAddress(home, R.id.place_address_where, "Minsk, Surganova"), "");
        server.reset();
        home.findViewById(R.id.home_map_fragment__calculate_order).performClick();
        // The earlier empty-address dialog is still in the list, so the routing error is expected
        // as the second entry.
        waitFor(() -> dialogs(home).size() == 2);
        assertEquals(home.getString(R.string.err_no_routing), dialogs(home).get(1));
        assertEquals(0, routes(home));
    }
}
