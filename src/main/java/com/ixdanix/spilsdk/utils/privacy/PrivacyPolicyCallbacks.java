package com.ixdanix.spilsdk.utils.privacy;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the privacy policy.
 */
public class PrivacyPolicyCallbacks extends UnityCallbacks {

    /**
     * The payload is "true" or "false", as String.valueOf writes it.
     */
    public void privacyPolicyStatus(boolean accepted) {
        sendMessage("PrivacyPolicyStatus", String.valueOf(accepted));
    }
}
