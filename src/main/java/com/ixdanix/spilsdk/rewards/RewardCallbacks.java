/*
 * Forwards server-time and reward-token results to the game, each as a named message whose payload
 * is the given string, through the inherited sendMessage.
 */
package com.ixdanix.spilsdk.rewards;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about the server time and the claimed reward tokens.
 */
public class RewardCallbacks extends UnityCallbacks {

    public void serverTimeRequestSuccess(String serverTime) {
        sendMessage("ServerTimeRequestSuccess", serverTime);
    }

    public void serverTimeRequestError(String error) {
        sendMessage("ServerTimeRequestError", error);
    }

    public void rewardTokenClaimed(String data) {
        sendMessage("RewardTokenClaimed", data);
    }

    public void rewardTokenClaimFailed(String data) {
        sendMessage("RewardTokenClaimFailed", data);
    }
}
