/*
 * Turns the backend's gameState and userData responses into stored game states, replaced player
 * data and messages to the game, and sends the events that start those exchanges.
 * processResponseEvent is where answers come back in: requestUserData and mergeUserData each send
 * an event, and the later response is stored and then reported through UserDataCallbacks. A merge
 * conflict from the backend is held in mergeConflict until a successful merge clears it, and the
 * conflict dialog's buttons build their merge from that held object. The last merge sent is
 * remembered so the merge-failed dialog can resend it unchanged. Every dialog goes through
 * showDialog, which needs the SDK's current context to be an Activity.
 */
package com.ixdanix.spilsdk.userdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.login.LoginManager;
import com.ixdanix.spilsdk.playerdata.PlayerDataManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Keeps the game states (the game's own text, private and public) and the user data, and shows
 * the user-data dialogs on the foreground activity. User data is {"playerData": {"wallet",
 * "inventory"}, "gameState": {"private", "public"}}; a merge conflict {"localData", "remoteData"}
 * is kept until a merge ends it.
 */
public class UserDataManager {
    /**
     * Storage keys for the two game states, written by keepGameState and read back by the two
     * getters.
     */
    private static final String PRIVATE_GAME_STATE = "privateGameState";
    private static final String PUBLIC_GAME_STATE = "publicGameState";

    /**
     * One instance for the process; it is created from the first context passed to getInstance.
     */
    private static UserDataManager mInstance;
    private final Context context;
    /**
     * The conflict object from the last "mergeconflict" response; null when there is none, or
     * after a merge succeeded.
     */
    private JSONObject mergeConflict;
    /**
     * The arguments of the last mergeUserData call, kept so the merge-failed dialog's retry button
     * can send the same merge again.
     */
    private String lastMergeData;
    private String lastMergeType;

    private UserDataManager(Context context) {
        // Keeps the application context when there is one, not the context passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads calling first cannot build two instances; contexts passed after
     * the first are ignored.
     */
    public static synchronized UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDataManager(context);
        }
        return mInstance;
    }

    /**
     * Fetched from SpilSdk on each call rather than kept in a field.
     */
    private UserDataCallbacks callbacks() {
        return SpilSdk.getInstance(context).getUserDataCallbacks();
    }

    /** Handles the gameState and userData responses. */
    public void processResponseEvent(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        // Lower-cased so the cases below match any casing, e.g. "mergeConflict" reaches
        // "mergeconflict"; a null action becomes "" and ends in the default branch.
        String action = responseEvent.getAction() == null ? "" : responseEvent.getAction().toLowerCase();
        // Any response not named gameState is handled as a userData response by the switch below.
        if ("gamestate".equalsIgnoreCase(responseEvent.getName())) {
            // "update" only confirms an updateGameState
            if (action.equals("otherusers")) {
                callbacks().otherUsersGameStateLoaded(data.toString());
            }
            return;
        }
        switch (action) {
            case "request":
                // Stored before the game is told, so a game reading the state inside
                // userDataAvailable already gets the new values.
                keepUserData(data);
                callbacks().userDataAvailable();
                break;
            case "merge":
                // A successful merge ends any pending conflict, so the conflict dialog's buttons
                // stop working until a new conflict arrives.
                mergeConflict = null;
                keepUserData(data);
                callbacks().userDataMergeSuccessful();
                break;
            case "mergeconflict":
                // Only held, not applied: nothing is stored until the player picks a side and the
                // merge succeeds.
                mergeConflict = data;
                callbacks().userDataMergeConflict(data.toString());
                break;
            case "syncerror":
                callbacks().userDataSyncError();
                break;
            default:
                LoggingUtil.w("Unknown userData action: " + responseEvent.getAction());
                break;
        }
    }

    /** Replaces the player data and the game states with the parts the user data holds. */
    private void keepUserData(JSONObject userData) {
        // A part missing from the response leaves the stored part untouched.
        JSONObject playerData = userData.optJSONObject("playerData");
        if (playerData != null) {
            PlayerDataManager.getInstance(context).replacePlayerData(playerData.optJSONObject("wallet"), playerData.optJSONObject("inventory"), true);
        }
        JSONObject gameState = userData.optJSONObject("gameState");
        if (gameState != null) {
            // An absent or JSON-null side is stored as null; a side that is an object is stored as
            // its JSON text.
            keepGameState(PRIVATE_GAME_STATE, gameState.isNull("private") ? null : gameState.opt("private").toString());
            keepGameState(PUBLIC_GAME_STATE, gameState.isNull("public") ? null : gameState.opt("public").toString());
        }
    }

    private void keepGameState(String key, String gameState) {
        SpilSdk.getInstance(context).getStorageUtil().putString(key, gameState);
    }

    public void setPrivateGameState(String privateData, EventActionListener listener) {
        setGameState("private", PRIVATE_GAME_STATE, privateData, listener);
    }

    public void setPublicGameState(String publicData, EventActionListener listener) {
        setGameState("public", PUBLIC_GAME_STATE, publicData, listener);
    }

    private void setGameState(String access, String key, String data, EventActionListener listener) {
        // Stored locally before the event is sent, so the getters return the new value straight
        // away, whatever the backend answers.
        keepGameState(key, data);
        Event event = new Event(context);
        event.setName("updateGameState");
        event.addCustomData("access", access);
        event.addCustomData("data", data);
        SpilSdk.getInstance(context).trackEvent(event, listener);
    }

    public String getPrivateGameState() {
        // Null when no state was stored or after resetData.
        return SpilSdk.getInstance(context).getStorageUtil().getString(PRIVATE_GAME_STATE, null);
    }

    public String getPublicGameState() {
        return SpilSdk.getInstance(context).getStorageUtil().getString(PUBLIC_GAME_STATE, null);
    }

    /** userIds: a JSON array of the provider's user ids. */
    public void requestOtherUsersGameState(String provider, String userIds) {
        Event event = new Event(context);
        event.setName("requestOtherUsersGameState");
        event.addCustomData("provider", provider);
        try {
            // The text must parse as a JSON array; for example "[\"a\",\"b\"]" is sent as a
            // two-element array.
            event.addCustomData("userIds", new JSONArray(userIds));
        } catch (JSONException | RuntimeException e) {
            LoggingUtil.e("The user ids are not a JSON array: " + userIds);
            // On bad input the game gets the OtherUsersGameStateOperation error as JSON, and no
            // event is sent.
            callbacks().gameStateError(ErrorCodes.OtherUsersGameStateOperation.toJson());
            return;
        }
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public void requestUserData() {
        Event event = new Event(context);
        event.setName("requestUserData");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /** mergeType: "local", "remote" or "merge"; mergeData: the user data (JSON) chosen. */
    public void mergeUserData(String mergeData, String mergeType) {
        // Remembered before sending, so a retry repeats this exact merge.
        lastMergeData = mergeData;
        lastMergeType = mergeType;
        Event event = new Event(context);
        event.setName("mergeUserData");
        event.addCustomData("mergeType", mergeType);
        try {
            // Sent as a JSON object when the text parses as one; otherwise the raw text is sent as
            // it is.
            event.addCustomData("mergeData", new JSONObject(mergeData));
        } catch (JSONException | RuntimeException e) {
            event.addCustomData("mergeData", mergeData);
        }
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    private void mergeFromConflict(String mergeType) {
        // Reached only through the conflict dialog's buttons; with no held conflict nothing is
        // sent.
        if (mergeConflict == null) {
            LoggingUtil.e("No merge conflict to resolve");
            return;
        }
        // "local" sends the conflict's "localData" and "remote" its "remoteData"; "merge" sends
        // the whole conflict object.
        Object side = mergeType.equals("merge") ? mergeConflict : mergeConflict.opt(mergeType + "Data");
        mergeUserData(String.valueOf(side), mergeType);
    }

    /** Resets the player data and both game states. */
    public void resetData() {
        // Storing null under both keys makes both game-state getters return null afterwards.
        PlayerDataManager.getInstance(context).resetPlayerData();
        keepGameState(PRIVATE_GAME_STATE, null);
        keepGameState(PUBLIC_GAME_STATE, null);
    }

    public void showNativeDialog(String title, String message, String buttonText) {
        // The dismiss listener tells the game on any dismissal, whether by the button or
        // otherwise.
        showDialog(title, message, builder -> builder.setPositiveButton(buttonText, null)
                .setOnDismissListener(dialog -> callbacks().nativeDialogClosed()));
    }

    public void showSyncErrorDialog(String title, String message, String retryButtonText) {
        // Retrying sends a new requestUserData; its answer comes back through
        // processResponseEvent.
        showDialog(title, message, builder -> builder.setPositiveButton(retryButtonText, (dialog, which) -> requestUserData()));
    }

    public void showUnauthorizedDialog(String title, String message, String loginButtonText, String playAsGuestButtonText) {
        showDialog(title, message, builder -> builder
                .setPositiveButton(loginButtonText, (dialog, which) -> SpilSdk.getInstance(context).getLoginCallbacks().requestLogin())
                .setNegativeButton(playAsGuestButtonText, (dialog, which) -> LoginManager.getInstance(context).userPlayAsGuest()));
    }

    public void showMergeFailedDialog(String title, String message, String okButtonText, String retryButtonText, String tryLaterButtonText) {
        // Both "ok" and "try later" tell the game the dialog closed; "retry" does not, since it
        // starts another merge.
        DialogInterface.OnClickListener close = (dialog, which) -> callbacks().mergeFailedDialogClosed();
        showDialog(title, message, builder -> builder.setPositiveButton(okButtonText, close)
                .setNeutralButton(retryButtonText, (dialog, which) -> {
                    if (lastMergeType == null) {
                        LoggingUtil.e("No merge to retry");
                    } else {
                        mergeUserData(lastMergeData, lastMergeType);
                    }
                })
                .setNegativeButton(tryLaterButtonText, close));
    }

    /**
     * Each button merges from the held conflict with its own type.
     */
    public void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText) {
        showDialog(title, message, builder -> builder
                .setPositiveButton(localButtonText, (dialog, which) -> mergeFromConflict("local"))
                .setNeutralButton(remoteButtonText, (dialog, which) -> mergeFromConflict("remote"))
                .setNegativeButton(mergeButtonText, (dialog, which) -> mergeFromConflict("merge")));
    }

    /** Shows a dialog on the SDK's (foreground activity) context, on its UI thread. */
    private void showDialog(String title, String message, Consumer<AlertDialog.Builder> buttons) {
        // This is the SDK's current context, which may differ from the application context this
        // manager keeps.
        Context foreground = SpilSdk.getInstance(context).getContext();
        // Without an activity the dialog is only logged, and the game gets no callback.
        if (!(foreground instanceof Activity)) {
            LoggingUtil.e("No activity to show the dialog \"" + title + "\" on");
            return;
        }
        Activity activity = (Activity) foreground;
        // Posted to the UI thread, so these dialog methods may be called from any thread.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
            buttons.accept(builder);
            builder.show();
        });
    }
}
