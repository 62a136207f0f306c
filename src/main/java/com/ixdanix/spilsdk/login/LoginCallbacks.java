package com.ixdanix.spilsdk.login;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the user's login.
 */
public class LoginCallbacks extends UnityCallbacks {

    public void loginSuccessful() {
        sendMessage("LoginSuccessful", "");
    }

    public void loginFailed(String error) {
        // error is JSON: LoginManager sends LoginServerError with the server's message in it.
        sendMessage("LoginFailed", error);
    }

    public void logoutSuccessful() {
        sendMessage("LogoutSuccessful", "");
    }

    public void playAsGuest() {
        sendMessage("PlayAsGuest", "");
    }

    /** The user chose to log in (from a dialog): the game shows its login. */
    public void requestLogin() {
        sendMessage("RequestLogin", "");
    }
}
