/*
 * Drives PlayGameServicesManager through sign-in, with the connection failure for each test set up
 * front. It checks what reaches Unity, which dialogs are shown and which resolution activity is
 * started. A failure that has a resolution starts it for result with request code 9001. It does
 * not start when the user already cancelled once or when the stored cancellation count is 3. A
 * failure without a resolution shows a dialog naming the error. The manager is a singleton, so its
 * instance field is cleared by reflection around each test, along with the shared failure,
 * achievement records and Unity messages.
 */
package com.ixdanix.spilsdk.google.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandInResolutionActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * PlayGameServicesManager against the Play services stand-in, on a plain activity (the app's
 * own start is not involved).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PlayGameServicesManagerTest {

    /** PlayGameServicesManager's request code for a sign-in resolution. */
    private static final int RC_SIGN_IN = 9001;

    private Activity activity;
    private PlayGameServicesManager manager;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared before getInstance, so the manager is built for this test's
        // activity rather than one kept from an earlier test.
        resetManager();
        // A null failure means connections succeed, as in the first test.
        GoogleApiClient.setConnectionFailure(null);
        Games.resetRecords();
        UnityPlayer.clearMessages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = PlayGameServicesManager.getInstance(activity);
        manager.setup();
    }

    @After
    public void tearDown() throws Exception {
        GoogleApiClient.setConnectionFailure(null);
        resetManager();
    }

    @Test
    public void signInThenUnlockAchievement() {
        // With no failure set, onStart signs in and sends exactly one SignInSuccessful.
        manager.onStart(activity);
        assertTrue(manager.isSignedIn());

        manager.unlockAchievement("ach_first_win");

        assertTrue(Games.Achievements.getUnlocked().contains("ach_first_win"));
        assertEquals(List.of("SignInSuccessful"), unityMethods());
        // Each Unity message is an array of object, method and argument. Here the object is
        // SpilSDK and the argument is empty.
        assertEquals("SpilSDK", UnityPlayer.getMessages().get(0)[0]);
        assertEquals("", UnityPlayer.getMessages().get(0)[2]);
    }

    @Test
    public void connectionFailedWithoutResolutionShowsDialogAndFails() {
        // NETWORK_ERROR with false for the resolution flag, so there is nothing to resolve.
        GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.NETWORK_ERROR, false));

        manager.onStart(activity);

        assertFalse(manager.isSignedIn());
        assertEquals(List.of("SignInFailed"), unityMethods());
        assertEquals(ConnectionResult.NETWORK_ERROR, manager.getSignInError().getServiceErrorCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("NETWORK_ERROR"));
        // No resolution is started. The dialog message names NETWORK_ERROR, and getSignInError
        // keeps that code.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Signed out now: game calls do nothing.
        manager.unlockAchievement("ach_first_win");
        assertTrue(Games.Achievements.getUnlocked().isEmpty());
    }

    @Test
    public void cancelledResolutionFailsAndIsNotResolvedAgain() {
        // SIGN_IN_REQUIRED, with a resolution available.
        GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true));

        manager.onStart(activity);

        // The failure has a resolution and no attempt was cancelled yet: the resolution starts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(StandInResolutionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(RC_SIGN_IN, started.requestCode);
        // No Unity message is sent while the resolution is still pending.
        assertTrue(unityMethods().isEmpty());

        // The user cancels it.
        manager.onActivityResult(RC_SIGN_IN, Activity.RESULT_CANCELED, null);

        // A cancelled resolution reports SignInFailed, keeps no error, shows no dialog and stores
        // a cancellation count of 1.
        assertEquals(List.of("SignInFailed"), unityMethods());
        assertFalse(manager.hasSignInError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, cancellations());

        // A later failure is not resolved, since the user already cancelled once.
        UnityPlayer.clearMessages();
        // The failure set at the start still applies, so reconnecting fails again. Clearing the
        // messages first leaves only this attempt's message to check.
        manager.reconnectClient();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("SignInFailed"), unityMethods());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void connectionFailedAtMaxAttemptsIsNotResolvedUntilUserSignsIn() {
        // Writes the cancellation count to the same preference file and key that cancellations()
        // reads. commit writes synchronously, so the value is stored before onStart runs.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("SPIL_KEY_SIGN_IN_CANCELLATION", 3).commit();
        GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true));

        manager.onStart(activity);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("SignInFailed"), unityMethods());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // isConnecting is false, so the manager gave up instead of waiting on a resolution.
        assertFalse(manager.isConnecting());

        // A user-initiated sign-in resolves the kept failure.
        manager.beginUserInitiatedSignIn();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(StandInResolutionActivity.class.getName(), started.intent.getComponent().getClassName());
        // The user-initiated sign-in starts the resolution and resets the stored cancellation
        // count from 3 to 0.
        assertEquals(0, cancellations());
    }

    @Test
    public void reconnectRequiredResolutionConnectsAgain() {
        GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true));
        manager.onStart(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // The failure is cleared before the result arrives, so the reconnect that
        // RESULT_RECONNECT_REQUIRED triggers succeeds.
        GoogleApiClient.setConnectionFailure(null);

        manager.onActivityResult(RC_SIGN_IN, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);

        assertTrue(manager.isSignedIn());
        assertEquals(List.of("SignInSuccessful"), unityMethods());
    }

    @Test
    public void otherResolutionResultGivesUpWithDialog() {
        GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true));
        manager.onStart(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // Any other result code ends the attempt. The manager keeps the original SIGN_IN_REQUIRED
        // error, and the dialog names RESULT_SIGN_IN_FAILED.
        manager.onActivityResult(RC_SIGN_IN, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);

        assertFalse(manager.isSignedIn());
        assertFalse(manager.isConnecting());
        assertEquals(List.of("SignInFailed"), unityMethods());
        assertTrue(manager.hasSignInError());
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, manager.getSignInError().getServiceErrorCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("RESULT_SIGN_IN_FAILED"));
    }

    /**
     * Returns 0 when no cancellation has ever been stored.
     */
    private int cancellations() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt("SPIL_KEY_SIGN_IN_CANCELLATION", 0);
    }

    /**
     * Collects the method name of each Unity message, in arrival order.
     */
    private static List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            methods.add(message[1]);
        }
        return methods;
    }

    /**
     * Clears the static mInstance field by reflection. The object argument to set is ignored for a
     * static field, so the next getInstance builds a new manager.
     */
    private static void resetManager() throws Exception {
        Field instance = PlayGameServicesManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
