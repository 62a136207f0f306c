/*
 * Each method forwards one live event state to the game through UnityCallbacks.sendMessage under
 * its own message name. States without data send an empty string, errors send the ErrorCodes JSON,
 * rewards and used items pass their JSON string on unchanged, and met requirements sends "true" or
 * "false".
 */
package com.ixdanix.spilsdk.live;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about its live event.
 */
public class LiveEventCallbacks extends UnityCallbacks {

    public void liveEventStageOpen() {
        sendMessage("LiveEventStageOpen", "");
    }

    public void liveEventStageClosed() {
        sendMessage("LiveEventStageClosed", "");
    }

    public void liveEventNotAvailable() {
        sendMessage("LiveEventNotAvailable", "");
    }

    public void liveEventAvailable() {
        sendMessage("LiveEventAvailable", "");
    }

    public void liveEventCompleted() {
        sendMessage("LiveEventCompleted", "");
    }

    /**
     * error must not be null, since toJson is called on it.
     */
    public void liveEventError(ErrorCodes error) {
        sendMessage("LiveEventError", error.toJson());
    }

    public void liveEventReward(String rewardsJson) {
        sendMessage("LiveEventReward", rewardsJson);
    }

    public void liveEventUsedExternalItems(String itemsJson) {
        sendMessage("LiveEventUsedExternalItems", itemsJson);
    }

    public void liveEventMetRequirements(boolean metRequirements) {
        sendMessage("LiveEventMetRequirements", String.valueOf(metRequirements));
    }
}
