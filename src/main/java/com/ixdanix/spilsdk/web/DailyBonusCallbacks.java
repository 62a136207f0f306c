package com.ixdanix.spilsdk.web;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the daily bonus page.
 */
public class DailyBonusCallbacks extends UnityCallbacks {

    public void dailyBonusOpen() {
        // Open, closed and not-available carry an empty payload.
        sendMessage("DailyBonusOpen", "");
    }

    public void dailyBonusClosed() {
        sendMessage("DailyBonusClosed", "");
    }

    public void dailyBonusError(ErrorCodes error) {
        // A null error throws NullPointerException before anything reaches Unity.
        sendMessage("DailyBonusError", error.toJson());
    }

    public void dailyBonusNotAvailable() {
        sendMessage("DailyBonusNotAvailable", "");
    }

    /** The rewards the page collected, as a JSON array. */
    public void dailyBonusReward(String rewardsJson) {
        sendMessage("DailyBonusReward", rewardsJson);
    }
}
