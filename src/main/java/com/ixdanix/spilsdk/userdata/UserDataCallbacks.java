package com.ixdanix.spilsdk.userdata;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the game states, the user data and the user-data dialogs.
 */
public class UserDataCallbacks extends UnityCallbacks {

    /**
     * The message is empty because the event carries no data of its own.
     */
    public void userDataAvailable() {
        sendMessage("UserDataAvailable", "");
    }

    /** Both sides of the conflict: {"localData", "remoteData"}. */
    public void userDataMergeConflict(String conflict) {
        sendMessage("UserDataMergeConflict", conflict);
    }

    public void userDataMergeSuccessful() {
        sendMessage("UserDataMergeSuccessful", "");
    }

    public void userDataSyncError() {
        sendMessage("UserDataSyncError", "");
    }

    /** {"provider", "data": {userId: gameState}}. */
    public void otherUsersGameStateLoaded(String states) {
        sendMessage("OtherUsersGameStateLoaded", states);
    }

    /**
     * The error is an ErrorCodes JSON, {"id", "name", "message"}, as toJson builds it.
     */
    public void gameStateError(String error) {
        sendMessage("GameStateError", error);
    }

    public void nativeDialogClosed() {
        sendMessage("NativeDialogClosed", "");
    }

    public void mergeFailedDialogClosed() {
        sendMessage("MergeFailedDialogClosed", "");
    }
}
