package com.ixdanix.spilsdk.utils.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Opens the privacy policy screens and reads the stored choice.
 */
public class PrivacyPolicyManager {

    /**
     * Until the policy is accepted, shows the main screen when asked to; once it is, tells the
     * game and starts the ads when the stored choice allows personalised ads.
     */
    public static void checkPrivacyPolicy(Context context, boolean showPopup) {
        LoggingUtil.v("Called PrivacyPolicyManager.checkPrivacyPolicy(" + showPopup + ")");
        SpilSdk spilSdk = SpilSdk.getInstance(context);
        // The key defaults to false, so a fresh install counts as not yet accepted.
        if (!spilSdk.getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
            if (showPopup) {
                spilSdk.isShowingPrivacyPolicy = true;
                open(context, 0);
            }
            return;
        }
        // Once accepted, the game hears true on every call, not only the first.
        spilSdk.getPrivacyPolicyCallbacks().privacyPolicyStatus(true);
        if (allowsPersonalisedAds(context)) {
            spilSdk.requestAdvertisementInit();
        }
    }

    public static void showPrivacyPolicySettings(Context context) {
        LoggingUtil.v("Called PrivacyPolicyManager.showPrivacyPolicySettings()");
        open(context, 1);
    }

    /** Opens PrivacyPolicyActivity on a screen: 0 main, 1 settings, 2 ads. */
    public static void open(Context context, int openId) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("openId", openId);
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Whether the stored choice (gdprStatus 2 or 3) allows personalised ads. */
    public static boolean allowsPersonalisedAds(Context context) {
        int status = SpilSdk.getInstance(context).getPrivValue();
        // Any other value, including 0 and 1, leaves the ads uninitialised here.
        return status == 2 || status == 3;
    }
}
