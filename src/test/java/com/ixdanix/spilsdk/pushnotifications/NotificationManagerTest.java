/*
 * Drives the push notification path under Robolectric: device registration runs through the
 * registration service the SDK starts, pushes are fed straight into the listener service, and
 * shown notifications are read back from the shadow notification manager. Each test launches the
 * SDK with an empty answer map. It then checks three results together: what the system shows, what
 * is kept in storage under projectID, gcmToken and notificationDataList, and the event names the
 * backend receives. Backend events arrive asynchronously, so their counts are polled with
 * waitUntil, while notification state is asserted as soon as the push call returns.
 */
package com.ixdanix.spilsdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.utils.gcm.GCMInstanceIdListenerService;
import com.ixdanix.spilsdk.utils.gcm.GCMListenerService;
import com.ixdanix.spilsdk.utils.gcm.GCMRegistrationIntentService;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest extends SpilTestSupport {
    /**
     * Opening of a show-action notification event up to its data object; each test appends its
     * data fields and then closes both objects with "}}".
     */
    private static final String SHOW = "{\"name\":\"notification\",\"action\":\"show\",\"data\":{";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after launch, so it is the storage instance of the running SDK that the code under test
     * writes to.
     */
    private StorageUtil storage;

    @Before
    public void setUp() throws Exception {
        launch("{}");
        storage = sdk().getStorageUtil();
    }

    /**
     * Counts by exact name, so a test can wait for the n-th report of the same event, for example
     * setPushKey reaching 2 after a token refresh.
     */
    private int received(String name) {
        return Collections.frequency(backend.getReceivedNames(), name);
    }

    /** Runs the registration service the SDK started, as Android would. */
    private void runStartedService() {
        // Robolectric only records service starts without running them, so this takes the next
        // recorded start and runs it through create and startCommand; each call consumes one
        // recorded start and must follow exactly one start by the SDK.
        Robolectric.buildService(GCMRegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void push(String message) {
        Bundle extras = new Bundle();
        // A null message leaves the extras without the message key, which is how a push that
        // carries no message is modelled.
        if (message != null) {
            extras.putString("message", message);
        }
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("sender", extras);
    }

    private ShadowNotificationManager notifications() {
        // The cast is needed so that shadowOf picks the notification manager shadow.
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void registersTheDeviceAndSendsTheTokenAgainOnRefresh() throws Exception {
        // The project id is stored at registration time, before the registration service has run.
        activity.registerDevice("4711");
        assertEquals("4711", storage.getString("projectID", null));
        runStartedService();
        waitUntil(() -> received("setPushKey") == 1);
        // The token the service obtains must start with the project id and a colon, which ties it
        // to the id passed in.
        assertTrue(storage.getString("gcmToken", "").startsWith("4711:"));

        // A token refresh starts the registration service again, and running it once more must
        // send a second setPushKey.
        Robolectric.buildService(GCMInstanceIdListenerService.class).create().startCommand(0, 1);
        runStartedService();
        waitUntil(() -> received("setPushKey") == 2);
    }

    @Test
    public void pushIsShownKeptAndReportedAndItsDismissalRecorded() throws Exception {
        push(SHOW + "\"title\":\"Hi\",\"message\":\"Come back\",\"uniqueNotificationId\":\"n1\"}}");
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification targets the game activity.
        assertEquals(SpilUnityActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification is recorded with dismissed false before any dismissal happens.
        assertEquals("[{\"uniqueNotificationId\":\"n1\",\"dismissed\":false}]", storage.getString("notificationDataList", null));
        waitUntil(() -> received("notificationReceived") == 1);

        // Sending the delete intent acts as a swipe-away: it flips the stored record to dismissed
        // true and reports notificationDismissed.
        shown.deleteIntent.send();
        waitUntil(() -> received("notificationDismissed") == 1);
        assertEquals("[{\"uniqueNotificationId\":\"n1\",\"dismissed\":true}]", storage.getString("notificationDataList", null));

        // A dismissal without extras is still reported.
        new NotificationDismissedReceiver().onReceive(app, new Intent());
        waitUntil(() -> received("notificationDismissed") == 2);
    }

    @Test
    public void laterDeliveryIsShownWhenItsJobRuns() throws Exception {
        // A delay of 60 defers display, so nothing is shown at push time.
        push(SHOW + "\"title\":\"Later\",\"uniqueNotificationId\":\"n2\",\"delay\":60}}");
        assertEquals(0, notifications().size());
        // Advancing the main looper clock by the 60 second delay lets the scheduled job run and
        // show the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> received("notificationReceived") == 1);
        assertEquals("Later", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void disabledNotificationsAndPushesWithoutMessageAreNotShown() throws Exception {
        String push = SHOW + "\"title\":\"Hi\",\"uniqueNotificationId\":\"n3\"}}";
        // While notifications are disabled, neither the well-formed push nor the push without a
        // message shows anything; after re-enabling, the same push shows, and one
        // notificationReceived is awaited.
        activity.disableNotification();
        push(push);
        push(null);
        assertEquals(0, notifications().size());
        activity.enableNotifications();
        push(push);
        assertEquals(1, notifications().size());
        waitUntil(() -> received("notificationReceived") == 1);
    }
}
