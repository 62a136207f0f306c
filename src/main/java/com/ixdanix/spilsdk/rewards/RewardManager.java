/*
 * Sends serverTime and claimToken requests as tracked events and turns their later responses,
 * delivered from SpilSdk, into game callbacks. claimToken stores the reward type in the singleton
 * so that processResponseEvent can attach it when the answer arrives. A response named serverTime
 * goes to the time callbacks, and every other response takes the token path.
 */
package com.ixdanix.spilsdk.rewards;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.playerdata.PlayerDataManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the server time and claims reward tokens. A claimed token's CURRENCY and ITEM rewards
 * are credited to the wallet and inventory; the game hears the rewards with the reward type of the
 * latest claim.
 */
public class RewardManager {
    private static RewardManager mInstance;
    private final Context context;
    /**
     * Null until the first claimToken; a token response before any claim leaves rewardType out,
     * since JSONObject.put with null removes the key.
     */
    private String rewardType;

    private RewardManager(Context context) {
        // Holds the application context when available, so the singleton does not keep an activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RewardManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RewardManager(context);
        }
        return mInstance;
    }

    /** The serverTime and token responses. */
    public void processResponseEvent(ResponseEvent responseEvent) {
        RewardCallbacks callbacks = SpilSdk.getInstance(context).getRewardCallbacks();
        JSONObject data = responseEvent.getData();
        // Only the name picks the branch; any other name is handled as a token response.
        if ("serverTime".equalsIgnoreCase(responseEvent.getName())) {
            // A request action without a serverTime field, or any other action, reports the fixed
            // server-time error.
            if ("request".equalsIgnoreCase(responseEvent.getAction()) && data.has("serverTime")) {
                callbacks.serverTimeRequestSuccess(data.optString("serverTime"));
            } else {
                callbacks.serverTimeRequestError(ErrorCodes.ServerTimeRequestError.toJson());
            }
            return;
        }
        try {
            // Any action other than claimed is a failure; the server's error text is passed on
            // when present, otherwise the default message.
            if (!"claimed".equalsIgnoreCase(responseEvent.getAction())) {
                callbacks.rewardTokenClaimFailed(new JSONObject().put("rewardType", rewardType)
                        .put("error", data.optString("error", ErrorCodes.RewardServerError.message)).toString());
                return;
            }
            JSONArray rewards = data.optJSONArray("rewards");
            // Without a rewards array nothing is credited, and the claimed message then has no
            // rewards key.
            for (int i = 0; rewards != null && i < rewards.length(); i++) {
                // getJSONObject and getInt throw on a malformed entry; rewards credited before it
                // stay credited while the game receives the failure callback.
                JSONObject reward = rewards.getJSONObject(i);
                String type = reward.optString("type");
                // Types other than CURRENCY and ITEM are skipped but still appear in the claimed
                // message.
                if ("CURRENCY".equals(type)) {
                    PlayerDataManager.getInstance(context).updateWallet(reward.getInt("id"), reward.getInt("amount"),
                            PlayerDataManager.ADD, "Reward Token", rewardType, null, null);
                } else if ("ITEM".equals(type)) {
                    PlayerDataManager.getInstance(context).updateInventory(reward.getInt("id"), reward.getInt("amount"),
                            PlayerDataManager.ADD, "Reward Token", rewardType, null, null);
                }
            }
            callbacks.rewardTokenClaimed(new JSONObject().put("rewards", rewards).put("rewardType", rewardType).toString());
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the token response: " + e.getMessage());
            callbacks.rewardTokenClaimFailed(ErrorCodes.RewardServerError.toJson());
        }
    }

    public void requestServerTime() {
        Event event = new Event(context);
        event.setName("requestServerTime");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public void claimToken(String token, String rewardType) {
        this.rewardType = rewardType;
        Event event = new Event(context);
        event.setName("claimToken");
        event.addCustomData("token", token);
        event.addCustomData("rewardType", rewardType);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }
}
