package com.ixdanix.spilsdk.utils.unity;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the per-area callbacks that SpilSdk hands out: each callback reaches the Unity object
 * "SpilSDK" through UnitySendMessage, as AdCallbacks does.
 */
public abstract class UnityCallbacks {

    protected void sendMessage(String method, String payload) {
        LoggingUtil.v("Called " + getClass().getSimpleName() + "." + method + "()");
        try {
            // A null payload goes out as an empty string.
            UnityPlayer.UnitySendMessage("SpilSDK", method, payload == null ? "" : payload);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
