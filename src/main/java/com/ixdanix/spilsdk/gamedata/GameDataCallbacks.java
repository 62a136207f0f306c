package com.ixdanix.spilsdk.gamedata;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about its game data.
 */
public class GameDataCallbacks extends UnityCallbacks {

    public void spilGameDataAvailable() {
        // Carries no payload, only the signal that new game data is there.
        sendMessage("SpilGameDataAvailable", "");
    }
}
