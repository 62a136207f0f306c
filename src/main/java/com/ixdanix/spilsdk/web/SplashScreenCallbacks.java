package com.ixdanix.spilsdk.web;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the splash screen page.
 */
public class SplashScreenCallbacks extends UnityCallbacks {

    public void splashScreenOpen() {
        sendMessage("SplashScreenOpen", "");
    }

    public void splashScreenClosed() {
        sendMessage("SplashScreenClosed", "");
    }

    public void splashScreenError(ErrorCodes error) {
        // A null error throws NullPointerException before anything reaches Unity.
        sendMessage("SplashScreenError", error.toJson());
    }

    public void splashScreenNotAvailable() {
        sendMessage("SplashScreenNotAvailable", "");
    }

    /** The rewards the page collected, as a JSON array. */
    public void splashScreenReward(String rewardsJson) {
        // rewardsJson goes through as it is; sendMessage turns null into an empty payload.
        sendMessage("SplashScreenReward", rewardsJson);
    }
}
