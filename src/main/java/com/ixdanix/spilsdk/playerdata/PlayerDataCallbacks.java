package com.ixdanix.spilsdk.playerdata;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the wallet and inventory.
 */
public class PlayerDataCallbacks extends UnityCallbacks {

    /**
     * data holds the changed entries and reason fields, or the server's update.
     */
    public void playerDataUpdated(String data) {
        sendMessage("PlayerDataUpdated", data);
    }

    public void playerDataError(String error) {
        // error is an ErrorCodes entry as JSON.
        sendMessage("PlayerDataError", error);
    }
}
