/*
 * Checks user data handling through the activity. Private and public game states are kept locally,
 * and each set sends one updateGameState event. Requests for other users' states, full user data,
 * merges and resets go to the backend, and their answers update the kept state or reach the game
 * as messages. The dialog tests show a dialog, press one button with click, and check the event
 * sent or the message given for that button. The merge-failed retry resends the last merge sent,
 * so mergeUserData must run before that dialog is used.
 */
package com.ixdanix.spilsdk.userdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixdanix.spilsdk.SpilTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Game states, user data and the user-data dialogs through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest extends SpilTestSupport {
    /**
     * Payload with a private state p2 and a public state object; it serves as remote data and as
     * merge data, and it is also spliced into a larger object by dropping its opening brace.
     */
    private static final String STATES = "{\"gameState\":{\"private\":\"p2\",\"public\":{\"x\":1}}}";

    @Test
    public void gameStatesAreKeptAndSent() throws Exception {
        launch(null);
        assertNull(activity.getPrivateGameState());
        activity.setPrivateGameState("{\"level\":3}");
        activity.setPublicGameState("Ann");
        assertEquals("{\"level\":3}", activity.getPrivateGameState());
        assertEquals("Ann", activity.getPublicGameState());
        // The private state is sent as a string inside data, so its quotes are escaped; the index
        // given to sent picks the first or second updateGameState event.
        assertEquals("{\"access\":\"private\",\"data\":\"{\\\"level\\\":3}\"}", sent("updateGameState", 1).get("data").toString());
        assertEquals("{\"access\":\"public\",\"data\":\"Ann\"}", sent("updateGameState", 2).get("data").toString());
    }

    @Test
    public void otherUsersGameStateReachesUnity() throws Exception {
        launch("{\"requestOtherUsersGameState\":[{\"name\":\"gameState\",\"action\":\"otherUsers\","
                + "\"data\":{\"provider\":\"fb\",\"data\":{\"u1\":\"s1\"}}}]}");
        // The user ids arrive as a JSON array string and are sent as a parsed array.
        activity.getOtherUsersGameState("fb", "[\"u1\"]");
        assertEquals("{\"provider\":\"fb\",\"userIds\":[\"u1\"]}", sent("requestOtherUsersGameState", 1).get("data").toString());
        await("OtherUsersGameStateLoaded");
        assertEquals("{\"provider\":\"fb\",\"data\":{\"u1\":\"s1\"}}", messages("OtherUsersGameStateLoaded").get(0));

        // A user id argument that is not a JSON array leads to a GameStateError that names
        // OtherUsersGameStateOperation.
        activity.getOtherUsersGameState("fb", "u1");
        assertTrue(messages("GameStateError").get(0).contains("OtherUsersGameStateOperation"));
    }

    @Test
    public void requestUserDataReplacesThenResetDataResets() throws Exception {
        String playerData = "\"playerData\":{\"wallet\":{\"currencies\":[{\"id\":1,\"balance\":50}]}},";
        // substring(1) drops the opening brace of STATES, so gameState joins playerData inside one
        // data object.
        launch("{\"requestUserData\":[{\"name\":\"userData\",\"action\":\"request\",\"data\":{" + playerData + STATES.substring(1) + "}]}");
        activity.setPrivateGameState("p1");
        activity.addCurrencyToWallet(2, 5, null, null, null, null);
        activity.addItemToInventory(100, 2, null, null, null, null);
        activity.requestUserData();
        await("UserDataAvailable");
        // The answer replaces the local private state p1 with p2.
        assertEquals("p2", activity.getPrivateGameState());
        assertEquals("{\"x\":1}", activity.getPublicGameState());
        // the wallet given is replaced whole; the inventory left out stays
        assertEquals(q("{'currencies':[{'id':1,'balance':50},{'id':2,'balance':10}]}{'items':[{'id':100,'amount':2}]}"),
                activity.getWallet() + activity.getInventory());

        activity.resetData();
        assertNull(activity.getPrivateGameState());
        // The reset drops currency 1 from the balance of 50 it was given to 0.
        assertTrue(activity.getWallet().contains("{\"id\":1,\"balance\":0}"));
        // The currency add, the item add and the reset are each expected to send one
        // updatePlayerData, giving 3.
        waitUntil(() -> bodies("updatePlayerData").size() == 3);
    }

    @Test
    public void mergeConflictDialogMergesTheRemoteSide() throws Exception {
        String conflict = "{\"localData\":{\"gameState\":{\"private\":\"p1\"}},\"remoteData\":" + STATES + "}";
        launch("{\"requestUserData\":[{\"name\":\"userData\",\"action\":\"mergeConflict\",\"data\":" + conflict + "}],"
                + "\"mergeUserData\":[{\"name\":\"userData\",\"action\":\"merge\",\"data\":" + STATES + "}]}");
        activity.requestUserData();
        await("UserDataMergeConflict");
        assertEquals(conflict, messages("UserDataMergeConflict").get(0));

        activity.showMergeConflictDialog("Conflict", "Which one?", "Local", "Remote", "Both");
        // In this dialog the neutral button is the one labelled Remote, so the merge sends
        // mergeType remote with the remote data.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("{\"mergeType\":\"remote\",\"mergeData\":" + STATES + "}", sent("mergeUserData", 1).get("data").toString());
        // The merge answer applies its game state, so p2 becomes the private state.
        await("UserDataMergeSuccessful");
        assertEquals("p2", activity.getPrivateGameState());
    }

    @Test
    public void mergeFailedDialogRetriesTheLastMerge() throws Exception {
        launch(null);
        activity.mergeUserData(STATES, "local");
        activity.showMergeFailedDialog("Failed", "Retry?", "OK", "Retry", "Later");
        // Here neutral is Retry, which resends the last merge as the second mergeUserData event
        // with the same type and data.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("{\"mergeType\":\"local\",\"mergeData\":" + STATES + "}", sent("mergeUserData", 2).get("data").toString());

        activity.showMergeFailedDialog("Failed", "Retry?", "OK", "Retry", "Later");
        // The negative button, Later, only closes the dialog and tells the game.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, messages("MergeFailedDialogClosed").size());
    }

    @Test
    public void dialogsShowTheirTextsAndAct() throws Exception {
        launch(null);
        activity.showNativeDialog("Hello", "A message", "Close");
        assertEquals("A message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, messages("NativeDialogClosed").size());

        activity.showSyncErrorDialog("Sync error", "Could not sync", "Retry");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the sync error dialog must send a requestUserData event.
        sent("requestUserData", 1);

        activity.showUnauthorizedDialog("Unauthorized", "Log in?", "Login", "Guest");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button, Login, asks the game to log the user in.
        assertEquals(1, messages("RequestLogin").size());
    }
}
