package com.ixdanix.spilsdk.google.dynamiclinks;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the links it was opened with.
 */
public class DeepLinkCallbacks extends UnityCallbacks {

    /**
     * The payload is the whole link as text, passed on unchanged.
     */
    public void deepLinkReceived(String link) {
        sendMessage("DeepLinkReceived", link);
    }
}
