/*
 * Covers the screens reached from the home menu. On the profile screen, a changed surname is saved
 * to the server and shown again on reopening, while saving with no change or meeting a server
 * error shows a dialog. On the benefits screen, each sharing network hides after use and the
 * benefits item leaves the menu once none remain. The about screen shows the version, the build
 * and the done tasks. Each test builds the next activity from the intent that home recorded and
 * hands results back by hand.
 */
package com.veldazo.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.veldazo.client.activities.AboutActivity;
import com.veldazo.client.activities.BenefitsActivity;
import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ClientProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuScreensTest extends AppTest {

    /**
     * Clicks the profile menu item, builds the activity from the recorded intent, and idles the
     * main looper so the profile data is in the fields before the caller reads them.
     */
    static ClientProfileActivity openProfile(ClientHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_profile);
        final ClientProfileActivity profile = Robolectric.buildActivity(ClientProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return profile;
    }

    /**
     * Reads the text of a TextInput; a view of another type fails with ClassCastException.
     */
    static String input(android.app.Activity a, int id) {
        return ((taxi.gps.client.core.widget.TextInput) a.findViewById(id)).getText().toString();
    }

    /**
     * The item of the action bar's menu as it is now.
     */
    static MenuItem menuItem(ClientHomeActivity home, int id) {
        // Idling first lets pending menu updates run; findItem returns null for an absent item,
        // which the benefits test relies on.
        shadowOf(getMainLooper()).idle();
        return ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    @Test
    public void aChangedSurnameReachesTheServerAndIsShownAfterReopening() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        final ClientProfileActivity profile = openProfile(home);
        assertEquals(PHONE, text(profile, R.id.profile_info__phone));
        type(profile, R.id.profile_info__surname, "Petrova");
        profile.findViewById(R.id.activity_client_profile_save).performClick();
        waitFor(() -> dialogs(profile).contains(profile.getString(R.string.update_profile_success)));
        answer(profile, profile.getString(R.string.update_profile_success), DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes the profile screen.
        assertTrue(profile.isFinishing());
        assertEquals("Petrova", server.account(PHONE).getAsJsonObject("profile").get("surname").getAsString());

        // A fresh profile screen opened from the same home shows the saved surname, so the value
        // came back from storage and not from the old screen's fields.
        assertEquals("Petrova", input(openProfile(home), R.id.profile_info__surname));
    }

    @Test
    public void savingNoChangeSendsNothingAndAServerErrorIsShown() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        final ClientProfileActivity profile = openProfile(home);
        profile.findViewById(R.id.activity_client_profile_save).performClick();
        // Nothing was changed, so no_changes is shown at once, with no wait.
        assertEquals(Collections.singletonList(profile.getString(R.string.no_changes)), dialogs(profile));

        // The reset makes the server reject the ticket, so saving a changed name ends in
        // err_invalid_ticket and the screen stays open.
        server.reset();
        type(profile, R.id.profile_info__name, "Anna");
        profile.findViewById(R.id.activity_client_profile_save).performClick();
        waitFor(() -> dialogs(profile).contains(profile.getString(R.string.err_invalid_ticket)));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void eachSharedNetworkIsHiddenAndTheMenuDropsBenefitsWhenNoneIsLeft() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        assertNotNull(menuItem(home, R.id.action_benefits));
        shadowOf(home).clickMenuItem(R.id.action_benefits);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        final BenefitsActivity benefits = Robolectric.buildActivity(BenefitsActivity.class, intent).setup().get();

        // Each of the three network buttons must start VISIBLE, then is clicked and awaited until
        // GONE.
        for (int id : new int[]{R.id.benefits_facebook, R.id.benefits_vkontakte, R.id.benefits_odnoklasniki}) {
            assertEquals(View.VISIBLE, benefits.findViewById(id).getVisibility());
            benefits.findViewById(id).performClick();
            waitFor(() -> benefits.findViewById(id).getVisibility() == View.GONE);
        }
        // Once sharing is done, the server's vk benefit flag for the account reads false.
        assertFalse(server.account(PHONE).getAsJsonObject("benefits").get("vk").getAsBoolean());
        assertTrue(dialogs(benefits).contains(benefits.getString(R.string.sharing_success)));

        benefits.onBackPressed();
        // Back finishes the benefits screen; handing its result to home makes home rebuild its
        // menu, which drops the benefits item now that every network has been used.
        shadowOf(home).receiveResult(intent, shadowOf(benefits).getResultCode(), shadowOf(benefits).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertNull(menuItem(home, R.id.action_benefits));
    }

    @Test
    public void aboutShowsTheVersionTheShaAndTheDoneTasks() throws Exception {
        final ClientHomeActivity home = openHome(signIn(PHONE)).get();
        shadowOf(home).clickMenuItem(R.id.action_about);
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The version and build strings are compared exactly as the about screen formats them.
        assertEquals("Version 1.2.1.2", text(about, R.id.about_version));
        assertEquals("Build f81e8e5", text(about, R.id.about_sha));
        assertTrue(text(about, R.id.about_tasks_done).startsWith("Sign in by phone"));
    }
}
