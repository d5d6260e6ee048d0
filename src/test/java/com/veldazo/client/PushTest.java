/*
 * Robolectric tests for how the app handles pushes. Each push is delivered as a broadcast shaped
 * like one from the device's push service, and the GcmIntentService that the broadcast starts is
 * then run. The tests check the notification that gets posted and the activity that the home
 * screen starts. A last test checks that opening home stores a push token in the in-process
 * server's account. The inherited helpers from AppTest supply the signed-in account, the order and
 * the polling.
 */
package com.veldazo.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veldazo.client.activities.ClientHomeActivity;
import com.veldazo.client.activities.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * Delivers a push as the device's push service would, and runs the service it starts.
     */
    static void push(String type) {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("ServiceType", type).putExtra("Message", "Your driver is here").putExtra("DriverPhone", "+375291234501");
        app.sendBroadcast(push);
        // Idling the main looper runs the broadcast receivers, so the service has been started
        // before the loop below looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started;
        // Other queued service starts are skipped until GcmIntentService is found; if none is
        // queued, getNextStartedService returns null and the test fails with a
        // NullPointerException.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // this returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushPostsItsNotificationAndMakesHomeCheckTheOrder() throws Exception {
        final ClientHomeActivity home = homeWithOrder();
        driver(orderId, "reserve");
        push("35");
        // The ServiceType pushed was "35", and the notification is expected under id 35.
        final Notification n = shadowOf(notifications()).getNotification(35);
        assertNotNull(n);
        assertEquals("Your driver is here", shadowOf(n).getContentText());
        assertNotNull(n.bigContentView);
        assertEquals(1, shadowOf(notifications()).size());
        // Home reacts to the push some time later, so this polls until it has started an activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ConfirmOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownPushTypePostsNothing() {
        // "99" is a ServiceType for which no notification is expected.
        push("99");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void homeRegistersTheDevicesPushToken() throws Exception {
        openHome(signIn(PHONE));
        // Token registration happens after home opens, so this polls the server account before
        // checking the token.
        waitFor(() -> server.account(PHONE).has("gcmToken"));
        assertTrue(server.account(PHONE).get("gcmToken").getAsString().length() > 0);
    }
}
