package com.ixdanix.spilsdk.userdata;

import android.content.Context;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Keeps the game states and the user data, and shows the user-data dialogs.
 */
public class UserDataManager {
    private static UserDataManager mInstance;
    private final Context context;

    private UserDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDataManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public void setPrivateGameState(String privateData, EventActionListener listener) {
    }


    public void setPublicGameState(String publicData, EventActionListener listener) {
    }


    public String getPrivateGameState() {
        return null;
    }


    public String getPublicGameState() {
        return null;
    }


    public void requestOtherUsersGameState(String provider, String userIds) {
    }


    public void requestUserData() {
    }


    public void mergeUserData(String mergeData, String mergeType) {
    }


    public void resetData() {
    }


    public void showNativeDialog(String title, String message, String buttonText) {
    }


    public void showSyncErrorDialog(String title, String message, String mergeButtonText) {
    }


    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
    }


    public void showMergeFailedDialog(String title, String message, String okButtonText, String retryButtonText, String tryLaterButtonText) {
    }


    public void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText) {
    }

}
