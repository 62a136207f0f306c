package com.ixdanix.spilsdk.userdata;

import static com.ixdanix.spilsdk.SpilTestSupport.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Game states, user data and the user-data dialogs through the bridge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {
    private static final String STATES = "{\"gameState\":{\"private\":\"p2\",\"public\":{\"x\":1}}}";
    private BackendStandIn backend;
    private SpilUnityActivity activity;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private void launch(String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        activity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The custom data of the n-th event of that name the backend received. */
    public static JSONObject sent(BackendStandIn backend, String name, int n) throws Exception {
        waitUntil(() -> backend.getReceivedNames().stream().filter(name::equals).count() >= n);
        List<String[]> events = backend.getReceived().stream().filter(e -> e[0].equals(name)).collect(Collectors.toList());
        return new JSONObject(events.get(n - 1)[1]).getJSONObject("data");
    }

    public static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameStatesAreKeptAndSent() throws Exception {
        launch(null);
        assertNull(activity.getPrivateGameState());
        activity.setPrivateGameState("{\"level\":3}");
        activity.setPublicGameState("Ann");
        assertEquals("{\"level\":3}", activity.getPrivateGameState());
        assertEquals("Ann", activity.getPublicGameState());
        assertEquals("{\"access\":\"private\",\"data\":\"{\\\"level\\\":3}\"}", sent(backend, "updateGameState", 1).toString());
        assertEquals("{\"access\":\"public\",\"data\":\"Ann\"}", sent(backend, "updateGameState", 2).toString());

        activity.resetData();
        assertNull(activity.getPrivateGameState());
        assertNull(activity.getPublicGameState());
    }

    @Test
    public void otherUsersGameStateReachesUnity() throws Exception {
        launch("{\"requestOtherUsersGameState\":[{\"name\":\"gameState\",\"action\":\"otherUsers\","
                + "\"data\":{\"provider\":\"facebook\",\"data\":{\"u1\":\"s1\"}}}]}");
        activity.getOtherUsersGameState("facebook", "[\"u1\"]");
        assertEquals("{\"provider\":\"facebook\",\"userIds\":[\"u1\"]}", sent(backend, "requestOtherUsersGameState", 1).toString());
        waitUntil(() -> !messages("OtherUsersGameStateLoaded").isEmpty());
        assertEquals("{\"provider\":\"facebook\",\"data\":{\"u1\":\"s1\"}}", messages("OtherUsersGameStateLoaded").get(0));

        activity.getOtherUsersGameState("facebook", "u1");
        assertTrue(messages("GameStateError").get(0).contains("OtherUsersGameStateOperation"));
    }

    @Test
    public void requestUserDataReplacesTheGameStates() throws Exception {
        launch("{\"requestUserData\":[{\"name\":\"userData\",\"action\":\"request\",\"data\":" + STATES + "}]}");
        activity.setPrivateGameState("p1");
        activity.requestUserData();
        waitUntil(() -> !messages("UserDataAvailable").isEmpty());
        assertEquals("p2", activity.getPrivateGameState());
        assertEquals("{\"x\":1}", activity.getPublicGameState());
    }

    @Test
    public void mergeConflictDialogMergesTheRemoteSide() throws Exception {
        String conflict = "{\"localData\":{\"gameState\":{\"private\":\"p1\"}},\"remoteData\":" + STATES + "}";
        launch("{\"requestUserData\":[{\"name\":\"userData\",\"action\":\"mergeConflict\",\"data\":" + conflict + "}],"
                + "\"mergeUserData\":[{\"name\":\"userData\",\"action\":\"merge\",\"data\":" + STATES + "}]}");
        activity.requestUserData();
        waitUntil(() -> !messages("UserDataMergeConflict").isEmpty());
        assertEquals(conflict, messages("UserDataMergeConflict").get(0));

        activity.showMergeConflictDialog("Conflict", "Which one?", "Local", "Remote", "Both");
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("{\"mergeType\":\"remote\",\"mergeData\":" + STATES + "}", sent(backend, "mergeUserData", 1).toString());
        waitUntil(() -> !messages("UserDataMergeSuccessful").isEmpty());
        assertEquals("p2", activity.getPrivateGameState());
    }

    @Test
    public void mergeFailedDialogRetriesTheLastMerge() throws Exception {
        launch(null);
        activity.mergeUserData(STATES, "local");
        activity.showMergeFailedDialog("Merge failed", "Try again?", "OK", "Retry", "Later");
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(sent(backend, "mergeUserData", 1).toString(), sent(backend, "mergeUserData", 2).toString());
        assertEquals("local", sent(backend, "mergeUserData", 2).getString("mergeType"));

        activity.showMergeFailedDialog("Merge failed", "Try again?", "OK", "Retry", "Later");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, messages("MergeFailedDialogClosed").size());
    }

    @Test
    public void dialogsShowTheirTextsAndAct() throws Exception {
        launch(null);
        activity.showNativeDialog("Hello", "A message", "Close");
        assertEquals("A message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(""), messages("NativeDialogClosed"));

        activity.showSyncErrorDialog("Sync error", "Could not sync", "Retry");
        click(AlertDialog.BUTTON_POSITIVE);
        sent(backend, "requestUserData", 1);

        activity.showUnauthorizedDialog("Unauthorized", "Log in?", "Login", "Guest");
        assertEquals("Login", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        activity.showUnauthorizedDialog("Unauthorized", "Log in?", "Login", "Guest");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, messages("RequestLogin").size());
        assertEquals(1, messages("PlayAsGuest").size());
    }
}
