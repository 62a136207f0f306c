package com.ixdanix.spilsdk.rewards;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the server time and the claimed reward tokens.
 */
public class RewardCallbacks extends UnityCallbacks {
}
