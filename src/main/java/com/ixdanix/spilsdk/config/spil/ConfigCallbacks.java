package com.ixdanix.spilsdk.config.spil;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about its config.
 */
public class ConfigCallbacks extends UnityCallbacks {

    public void configUpdated() {
        // Carries no payload, only the signal that the config changed.
        sendMessage("ConfigUpdated", "");
    }
}
