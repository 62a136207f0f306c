package com.ixdanix.spilsdk.utils.privacy;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;

/**
 * Opens the privacy policy screens and reads the stored choice.
 */
public class PrivacyPolicyManager {

    public static void checkPrivacyPolicy(Context context, boolean showPopup) {
    }

    public static void showPrivacyPolicySettings(Context context) {
    }

    /** Whether the stored choice (gdprStatus 2 or 3) allows personalised ads. */
    public static boolean allowsPersonalisedAds(Context context) {
        int status = SpilSdk.getInstance(context).getPrivValue();
        return status == 2 || status == 3;
    }
}
