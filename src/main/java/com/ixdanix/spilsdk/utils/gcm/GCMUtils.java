package com.ixdanix.spilsdk.utils.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Play services checks and the device's push token.
 */
public class GCMUtils {

    public static boolean checkPlayServices(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS is logged with its ConnectionResult code and makes the
        // check false.
        if (result != ConnectionResult.SUCCESS) {
            LoggingUtil.w("Google Play Services are not available: " + result);
        }
        return result == ConnectionResult.SUCCESS;
    }

    /** Keeps the push token under "gcmToken" and sends it to the backend in a setPushKey event. */
    public static void storeGCM(Context context, String token) {
        // The token is stored before the event is tracked, then sent as the setPushKey event's
        // pushKey.
        SpilSdk.getInstance(context).getStorageUtil().putString("gcmToken", token);
        Event event = new Event(context);
        event.setName("setPushKey");
        event.addCustomData("pushKey", token);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }
}
