/*
 * Covers signing in. The launcher shows a form with phone, code and sign-in controls. Signing in
 * by phone starts home with the drivers and benefits extras and stores the ticket and the profile.
 * An empty phone is refused with a dialog. A stored ticket restores the session without the form,
 * while a ticket the server no longer knows falls back to the form and is cleared. A home screen
 * opened with no ticket sends the user to sign-in.
 */
package com.veldazo.client;

import android.content.Intent;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.LoginActivity;
import com.veldazo.client.data.ClientAccountData;
import com.veldazo.client.utils.PreferensUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import taxi.gps.client.core.activity.AbstractHomeActivity;
import taxi.gps.client.core.data.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensTheSignInForm() {
        final LoginActivity login = openLogin().get();
        assertEquals("Sign in", login.getSupportActionBar().getTitle());
        assertNotNull(login.findViewById(R.id.promo_code__phone));
        assertNotNull(login.findViewById(R.id.promo_code__code));
        assertNotNull(login.findViewById(R.id.promo_code__sign_in));
    }

    @Test
    public void signInByPhoneOpensHomeWithTheDriversAndKeepsTheSession() throws Exception {
        // signIn returns the intent that starts home, so its extras can be inspected directly.
        final Intent home = signIn(PHONE);

        assertEquals(ClientHomeActivity.class.getName(), home.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        final List<Profile> drivers = (List<Profile>) home.getSerializableExtra(AbstractHomeActivity.EXTRA_DRIVERS);
        // The server's account for PHONE supplies six drivers.
        assertEquals(6, drivers.size());
        assertNotNull(home.getSerializableExtra("ClientHomeActivity.EXTRA_BENEFITS"));
        // The ticket the server issued for PHONE must match the one held in ClientAccountData, and
        // the phone must be saved in preferences.
        final String ticket = server.account(PHONE).get("ticket").getAsString();
        assertEquals(ticket, ClientAccountData.getInstance().getTicket().getTicket());
        assertEquals(PHONE, PreferensUtils.getInstance().loadProfile().getPhone());
    }

    @Test
    public void anEmptyPhoneIsRefusedAndNothingIsSent() {
        final LoginActivity login = openLogin().get();
        login.findViewById(R.id.promo_code__sign_in).performClick();
        // The empty-phone error is shown at once, and the form stays open.
        assertEquals(Collections.singletonList(login.getString(R.string.err_empty_phone)), dialogs(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void theStoredTicketRestoresTheSessionAndAnUnknownOneFallsBackToTheForm() throws Exception {
        // This first sign-in stores the ticket that the next launch of the login screen uses.
        signIn(PHONE);

        final LoginActivity again = openLogin().get();
        // With a valid stored ticket, the login screen finishes on its own and starts home without
        // ever adding the form fragment.
        waitFor(() -> again.isFinishing());
        assertEquals(ClientHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("AbstractLoginActivity.FORM"));

        // After the reset the server no longer knows the stored ticket, so the screen shows
        // err_invalid_ticket, keeps the form, and removes the stored ticket.
        server.reset();
        final LoginActivity expired = openLogin().get();
        waitFor(() -> !dialogs(expired).isEmpty());
        assertEquals(Arrays.asList(expired.getString(R.string.err_invalid_ticket)), dialogs(expired));
        assertNotNull(expired.findViewById(R.id.promo_code__phone));
        assertTrue(!expired.isFinishing());
        assertNull(PreferensUtils.getInstance().loadTicket());
    }

    @Test
    public void aScreenOpenedWithoutASessionGoesToSignIn() {
        // With the ticket cleared, home finishes during setup and starts LoginActivity instead.
        ClientAccountData.getInstance().setTicket(null);
        final ClientHomeActivity home = Robolectric.buildActivity(ClientHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
