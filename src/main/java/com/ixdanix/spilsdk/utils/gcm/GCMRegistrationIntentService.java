/*
 * Fetches a GCM Instance ID token for a project number, retrying with exponential backoff, and
 * stores it through GCMUtils.storeGCM. Unless the request came from a token refresh, it then
 * broadcasts REGISTRATION_COMPLETE locally. onHandleIntent reads the project number from the
 * intent's "projectID" extra and falls back to the same key in SpilSdk's storage; with neither it
 * does nothing. The static helpers log each Intent or LocalBroadcastManager call and check for a
 * null intent before delegating. As an IntentService it handles requests on a worker thread, so
 * the blocking token calls and sleeps stay off the main thread.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.util.Random;

/**
 * handles token updates
 */
public class GCMRegistrationIntentService extends IntentService {

    public static String REGISTRATION_COMPLETE = "complete";
    public static String REGISTRATION_FAIL = "fail";
    public static String SENT_TOKEN_TO_SERVER = "send_token_to_server";
    private static final String TAG = "GCM_RegIntentService";
    private static final Random random = new Random();
    /**
     * Bounds the retry loop to at most this many getToken calls.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    public static boolean safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(Intent intent, String name,
            boolean defaultValue) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getBooleanExtra(Ljava/lang/String;Z)Z");
        // A null intent yields false whatever defaultValue was passed.
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    public static boolean safedk_LocalBroadcastManager_sendBroadcast_c3ce5c9ab2f76b5594114e40653d0d3b(LocalBroadcastManager manager,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/content/LocalBroadcastManager;->sendBroadcast(Landroid/content/Intent;)Z");
        if (intent == null) {
            return false;
        }
        return manager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoggingUtil.v("Called GCMRegistrationIntentService.onHandleIntent(Intent intent)");
        String projectNumber = null;
        try {
            // When the intent has no extras, getString throws NullPointerException. That exception
            // is caught, so projectNumber stays null and the storage fallback runs.
            projectNumber = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent).getString("projectID", null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (projectNumber == null) {
            //called from a refresh. load projectId from local storage
            projectNumber = SpilSdk.getInstance(this).getStorageUtil().getString("projectID", null);
        }
        if (projectNumber != null) {
            try {
                String token = null;
                InstanceID instanceID = InstanceID.getInstance(this);
                // Adds 0 to 249 ms of jitter. For example, with a starting backoff of 2100 ms,
                // failures on attempts 1 to 4 sleep 2100, 4200, 8400 and 16800 ms.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(250);
                int i = 1;
                int attempts = 0;
                boolean registrationSucceeded = false;
                while (i <= MAX_ATTEMPTS) {
                    attempts++;
                    try {
                        // Request the token
                        token = instanceID.getToken(projectNumber,
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                                null);
                        // A null token with no exception counts as a failed attempt but triggers
                        // no sleep, so the next attempt follows at once.
                        if (token != null) {
                            registrationSucceeded = true;
                            break;
                        }
                    } catch (IOException e) {
                        LoggingUtil.e("error registering new gcm " + e.getMessage());
                        // No sleep follows the last attempt, since nothing would retry after it.
                        if (i != MAX_ATTEMPTS) {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException iex) {
                                // Restores the interrupt flag instead of swallowing it; the loop
                                // carries on either way.
                                Thread.currentThread().interrupt();
                            }
                            // Each retry waits twice as long as the one before.
                            backoff *= 2;
                        }
                    }
                    i++;
                }
                if (registrationSucceeded) {
                    LoggingUtil.i("Received GCM Registration Token: " + token + " after " + attempts + " attempts");
                    GCMUtils.storeGCM(this, token);
                } else {
                    LoggingUtil.e("Unable to fetch GCM token. whats wrong?");
                }

            } catch (Exception e) {
                // Other exceptions are only logged. The broadcast logic below still runs, so
                // REGISTRATION_COMPLETE can be sent even when no token was stored.
                LoggingUtil.d("Failed to complete token refresh: " + e);
            }
            // Reads the flag set by GCMInstanceIdListenerService; when the extra is absent it is
            // treated as false.
            boolean fromTokenRefresh = safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(intent, "onTokenRefresh", false);
            if (fromTokenRefresh) {
                //called from a token refresh. do not send any registration msg
                LoggingUtil.d("coming from a token refresh. do not start anything");
            } else {
                LoggingUtil.d("send registration complete");
                // REGISTRATION_COMPLETE is used as the intent action, so receivers must register
                // for the action string "complete".
                Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
                safedk_LocalBroadcastManager_sendBroadcast_c3ce5c9ab2f76b5594114e40653d0d3b(LocalBroadcastManager.getInstance(this),
                        registrationComplete);
            }
        }
    }
}
