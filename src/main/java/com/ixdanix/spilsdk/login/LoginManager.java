package com.ixdanix.spilsdk.login;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.userdata.UserDataManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's login: the backend's uid and token (storage keys spilUID and spilToken) and the
 * external user id and provider (SpilSdk.setUserId), which every later event carries.
 */
public class LoginManager {
    private static LoginManager mInstance;
    private final Context context;
    private String loginUserId;
    private String loginProvider;

    private LoginManager(Context context) {
        // Keeps the application context where there is one, so the singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized LoginManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManager(context);
        }
        return mInstance;
    }

    /** login/success {"uid", "token"} keeps the login; anything else refuses it with the error. */
    public void processResponseEvent(ResponseEvent responseEvent) {
        SpilSdk sdk = SpilSdk.getInstance(context);
        JSONObject data = responseEvent.getData();
        // isNull is true for a missing key and for JSON null, so either one refuses the login.
        if ("success".equalsIgnoreCase(responseEvent.getAction()) && !data.isNull("uid") && !data.isNull("token")) {
            sdk.getStorageUtil().putString("spilUID", data.optString("uid"));
            sdk.getStorageUtil().putString("spilToken", data.optString("token"));
            // Uses the ids from the latest userLogin call. A second call before this response
            // replaces them.
            sdk.setUserId(loginUserId, loginProvider);
            sdk.getLoginCallbacks().loginSuccessful();
            return;
        }
        String error = ErrorCodes.LoginServerError.toJson();
        try {
            // The server's error text replaces the message. Without one, the default message
            // stays.
            error = new JSONObject(error).put("message", data.optString("error", ErrorCodes.LoginServerError.message)).toString();
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the login error: " + data);
        }
        sdk.getLoginCallbacks().loginFailed(error);
    }

    public void userLogin(String externalUserId, String externalProvider, String externalToken) {
        // Held until the login response, which then sets them as the user id and provider.
        loginUserId = externalUserId;
        loginProvider = externalProvider;
        Event event = new Event(context);
        event.setName("userLogin");
        event.addCustomData("externalUserId", externalUserId);
        event.addCustomData("externalProvider", externalProvider);
        event.addCustomData("externalToken", externalToken);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /**
     * Forgets the login and resets the user's data; userLogout names the user who left. With
     * showPlayAsGuestDialog, a dialog then offers to play as a guest or to log in again.
     */
    public void userLogout(boolean showPlayAsGuestDialog) {
        SpilSdk sdk = SpilSdk.getInstance(context);
        Event event = new Event(context);
        event.setName("userLogout");
        // Read before forgetLogin clears them, so the event names the user who left.
        event.addCustomData("userId", sdk.getUserId());
        event.addCustomData("provider", sdk.getUserProvider());
        forgetLogin();
        sdk.trackEvent(event, null);
        UserDataManager.getInstance(context).resetData();
        sdk.getLoginCallbacks().logoutSuccessful();
        if (showPlayAsGuestDialog) {
            UserDataManager.getInstance(context).showUnauthorizedDialog("Logged out",
                    "You are logged out. Play as a guest or log in again.", "Log in", "Play as guest");
        }
    }

    public boolean isLoggedIn() {
        // Only the token counts; a stored uid alone is not a login.
        return SpilSdk.getInstance(context).getStorageUtil().getString("spilToken", null) != null;
    }

    /** The user goes on without a login (the guest's own uid is kept). */
    public void userPlayAsGuest() {
        forgetLogin();
        SpilSdk.getInstance(context).getLoginCallbacks().playAsGuest();
    }

    private void forgetLogin() {
        // Without a token nothing is cleared, including the user id.
        if (!isLoggedIn()) {
            return;
        }
        StorageUtil storage = SpilSdk.getInstance(context).getStorageUtil();
        storage.putString("spilUID", null);
        storage.putString("spilToken", null);
        SpilSdk.getInstance(context).setUserId(null, null);
    }
}
