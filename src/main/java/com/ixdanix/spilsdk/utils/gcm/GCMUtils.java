package com.ixdanix.spilsdk.utils.gcm;

import android.content.Context;

/**
 * Play services checks and the device's push token.
 */
public class GCMUtils {

    public static boolean checkPlayServices(Context context) {
        return true;
    }

    public static void storeGCM(Context context, String token) {
    }
}
