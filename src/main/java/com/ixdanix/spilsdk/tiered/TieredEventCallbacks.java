/*
 * Forwards tiered event state to the game as named messages; the availability and open or closed
 * notices carry an empty payload, updates carry the progress JSON and errors carry the error
 * code's JSON.
 */
package com.ixdanix.spilsdk.tiered;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about its tiered events.
 */
public class TieredEventCallbacks extends UnityCallbacks {

    public void tieredEventsAvailable() {
        sendMessage("TieredEventsAvailable", "");
    }

    public void tieredEventsNotAvailable() {
        sendMessage("TieredEventsNotAvailable", "");
    }

    public void tieredEventUpdated(String progressJson) {
        sendMessage("TieredEventUpdated", progressJson);
    }

    public void tieredEventProgressOpen() {
        sendMessage("TieredEventProgressOpen", "");
    }

    public void tieredEventProgressClosed() {
        sendMessage("TieredEventProgressClosed", "");
    }

    public void tieredEventsError(ErrorCodes error) {
        sendMessage("TieredEventsError", error.toJson());
    }
}
