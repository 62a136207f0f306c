package com.ixdanix.spilsdk.login;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Keeps the user's login.
 */
public class LoginManager {
    private static LoginManager mInstance;
    private final Context context;

    private LoginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public void userLogin(String externalUserId, String externalProviderId, String externalToken) {
    }


    public void userLogout(boolean showPlayAsGuestDialog) {
    }


    public boolean isLoggedIn() {
        return false;
    }


    public void userPlayAsGuest() {
    }

}
